/* Stand-in for the host framework: builds bank login settings; the flags only steer the host's form. */
package kd.ebg.egf.common.framework.conf;

import java.util.List;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class BankLoginConfigUtil {
    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, String defaultValue) {
        return new BankLoginConfig(key, name, null, null, defaultValue, null);
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, String defaultValue,
            boolean required, boolean encrypted) {
        return new BankLoginConfig(key, name, null, null, defaultValue, null);
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, String defaultValue,
            boolean required, boolean encrypted, String control) {
        return new BankLoginConfig(key, name, null, null, defaultValue, control);
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, MultiLangEnumBridge desc,
            String defaultValue, boolean required, boolean encrypted) {
        return new BankLoginConfig(key, name, desc, null, defaultValue, null);
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, MultiLangEnumBridge desc,
            List<MultiLangEnumBridge> options, String defaultValue, boolean required, boolean encrypted,
            boolean multiSelect) {
        return new BankLoginConfig(key, name, desc, options, defaultValue, null);
    }
}
