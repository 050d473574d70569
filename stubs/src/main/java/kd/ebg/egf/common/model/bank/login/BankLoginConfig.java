/* Stand-in for the host framework: one setting of a bank login, as the host shows it to operators. */
package kd.ebg.egf.common.model.bank.login;

import java.util.List;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankLoginConfig {
    private final String key;
    private final MultiLangEnumBridge name;
    private final MultiLangEnumBridge desc;
    private final List<MultiLangEnumBridge> options;
    private final String defaultValue;
    private final String control;
    private String type;
    private String inputType;
    private boolean readOnly;
    private int minValue;

    public BankLoginConfig(String key, MultiLangEnumBridge name, MultiLangEnumBridge desc,
            List<MultiLangEnumBridge> options, String defaultValue, String control) {
        this.key = key;
        this.name = name;
        this.desc = desc;
        this.options = options;
        this.defaultValue = defaultValue;
        this.control = control;
    }

    public String getKey() {
        return key;
    }

    public MultiLangEnumBridge getName() {
        return name;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getControl() {
        return control;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public BankLoginConfig set2InputType(String inputType) {
        this.inputType = inputType;
        return this;
    }

    public BankLoginConfig set2ReadOnly() {
        this.readOnly = true;
        return this;
    }

    public BankLoginConfig set2MinValueNum(int minValue) {
        this.minValue = minValue;
        return this;
    }
}
