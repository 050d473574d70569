/*
 * Stand-in for the host framework: the base a bank's metadata fills in. getBankLoginConfig gives
 * the host's default login settings: the front settings, the bank settings and a default PGP
 * group, each entry typed by its group.
 */
package kd.ebg.aqap.common.framework.bank.meta.template;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.framework.meta.MetaDataConfigType;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public abstract class OPAMetaDataTemplate {
    private static final String MODULE_NAME = "ebg-egf-common";

    private String bankName;
    private String bankVersionID;
    private String bankShortName;
    private String bankVersionName;
    private String description;
    private String exchangeProtocol;
    private int timeOut;
    private String charSet;
    private List<String> keyNames;

    public abstract void baseConfigInit();

    public abstract void metaDataInit();

    public abstract List<BankLoginConfig> getBankFrontConfig();

    public abstract List<BankLoginConfig> getBankLoginBanksConfig();

    public abstract List<Class<? extends IBankService>> getBizImplClasses();

    public abstract BankPropertyConfig getPropertyConfig();

    public List<BankLoginConfig> getBankLoginConfig() {
        List<BankLoginConfig> configs = new ArrayList<>();
        addTyped(configs, getBankFrontConfig(), MetaDataConfigType.FRONT_CONFIG);
        addTyped(configs, getBankLoginBanksConfig(), MetaDataConfigType.BANK_CONFIG);
        addTyped(configs, Arrays.asList(
                BankLoginConfigUtil.getMlBankLoginConfig("pgpPublicKey",
                        new MultiLangEnumBridge("PGP公钥", "OPAMetaDataTemplate_0", MODULE_NAME), "", false, false, "upload"),
                BankLoginConfigUtil.getMlBankLoginConfig("pgpPrivateKey",
                        new MultiLangEnumBridge("PGP私钥", "OPAMetaDataTemplate_1", MODULE_NAME), "", false, false, "upload")),
                MetaDataConfigType.PGP_CONFIG);
        return configs;
    }

    private static void addTyped(List<BankLoginConfig> configs, List<BankLoginConfig> group, MetaDataConfigType type) {
        group.forEach(c -> c.setType(type.getName()));
        configs.addAll(group);
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getBankShortName() {
        return bankShortName;
    }

    public void setBankShortName(String bankShortName) {
        this.bankShortName = bankShortName;
    }

    public String getBankVersionName() {
        return bankVersionName;
    }

    public void setBankVersionName(String bankVersionName) {
        this.bankVersionName = bankVersionName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExchangeProtocol() {
        return exchangeProtocol;
    }

    public void setExchangeProtocol(String exchangeProtocol) {
        this.exchangeProtocol = exchangeProtocol;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public String getCharSet() {
        return charSet;
    }

    public void setCharSet(String charSet) {
        this.charSet = charSet;
    }

    public void setKeyNames(List<String> keyNames) {
        this.keyNames = keyNames;
    }
}
