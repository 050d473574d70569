/*
 * Describes the CCB treasury-system integration to the framework: the bank's identity and
 * communication defaults, the configuration fields operators fill in, the service classes for each
 * business, and the fields used to keep transaction details unique. The init methods fill
 * inherited settings, and the getters hand out configuration lists. getBankLoginConfig builds on
 * the parent's list and swaps its PGP group for this bank's signing and encryption fields.
 * getPropertyConfig supplies BankBusinessConfig, and the CONFIG_* constants are the keys given to
 * the configuration entries built below.
 */
package kd.ebg.aqap.banks.ccb.cmp;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.cmp.service.balance.HisBalanceImpl;
import kd.ebg.aqap.banks.ccb.cmp.service.balance.TodayBalanceImpl;
import kd.ebg.aqap.banks.ccb.cmp.service.balance.batch.HisBatchBalanceImpl;
import kd.ebg.aqap.banks.ccb.cmp.service.balance.batch.TodayBatchBalanceImpl;
import kd.ebg.aqap.banks.ccb.cmp.service.detail.DetailImpl;
import kd.ebg.aqap.banks.ccb.cmp.service.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.ccb.cmp.service.payment.common.CommonPayImpl;
import kd.ebg.aqap.banks.ccb.cmp.service.payment.common.CommonQueryPayImpl;
import kd.ebg.aqap.common.constant.DetailUniqueTypeEnum;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.OPAMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.framework.meta.MetaDataConfigType;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class CcbCmpMetaDataImpl extends OPAMetaDataTemplate implements BankMetaDataCollector {
    /**
     * Module name passed with every ResManager lookup and MultiLangEnumBridge, so resource keys
     * such as CcbCmpMetaDataImpl_0 are looked up within this module.
     */
    private static final String CCB_CMP_MODULE_NAME = "ebg-aqap-banks-ccb-cmp";

    /**
     * Keys for the per-bank login fields declared in getBankLoginBanksConfig and the PGP fields in
     * getPGPConfig; changing a value changes the key the entry is registered under.
     */
    public static final String CONFIG_TENANT_ID = "tenantId";
    public static final String CONFIG_SYSTEM_NO = "systemNo";
    public static final String CONFIG_SYSTEM_NAME = "systemName";
    public static final String CONFIG_APP_ID = "appId";
    public static final String CONFIG_SIGN_ALGORITHM = "signAlgorithm";
    public static final String CONFIG_ENCRYPT_ALGORITHM = "encryptAlgorithm";
    public static final String CONFIG_SERVER_PUBLIC_KEY = "serverPublicKey";
    public static final String CONFIG_SIGN_PRIVATE_KEY = "signPrivateKey";

    /**
     * Payment-related keys; their field descriptions say they apply to payment business and allow
     * exactly one value each.
     */
    public static final String CONFIG_BIZ_TYPE_NO = "bizTypeNo";
    public static final String CONFIG_DOC_SOURCE = "docSource";
    public static final String CONFIG_PAY_UNIT_NO = "payUnitNo";

    /**
     * Sets the inherited communication defaults; HTTPS and UTF-8 match the defaults offered by the
     * protocol and charset entries in getBankFrontConfig.
     */
    @Override
    public void baseConfigInit() {
        setExchangeProtocol("HTTPS");
        setTimeOut(1);
        setCharSet("UTF-8");
    }

    /**
     * Fills in the bank identity shown to users; names and description go through ResManager so
     * they can be localised, with the Chinese text passed as the default string.
     */
    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("中国建设银行", "CcbCmpMetaDataImpl_0", CCB_CMP_MODULE_NAME));
        // 银企直连方案中的单银行的版本号
        setBankVersionID(Constants.bankVersionId);
        setBankShortName("CCB");
        setBankVersionName(ResManager.loadKDString("中国建设银行司库系统", "CcbCmpMetaDataImpl_1", CCB_CMP_MODULE_NAME));
        setDescription(ResManager.loadKDString("中国建设银行司库系统", "CcbCmpMetaDataImpl_2", CCB_CMP_MODULE_NAME));
        // 设定需要加密存储的字段列表
        setKeyNames(Lists.newArrayList());
    }

    /**
     * Gateway connection fields. The ip and port entries default to empty, the uri defaults to
     * /api/dtxg/online, and the protocol entry offers HTTPS or HTTP with HTTPS preselected.
     * Timeout is an integer input with a minimum of 1, and both timeout and charset are read-only.
     */
    @Override
    public List<BankLoginConfig> getBankFrontConfig() {
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig("ip",
                        new MultiLangEnumBridge("服务网关地址",
                                "CcbCmpMetaDataImpl_3", CCB_CMP_MODULE_NAME), null, "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig("exchangePort",
                        new MultiLangEnumBridge("服务网关端口", "CcbCmpMetaDataImpl_4",
                        CCB_CMP_MODULE_NAME), null, "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig("exchangeUri",
                        new MultiLangEnumBridge("服务网关路径", "CcbCmpMetaDataImpl_5",
                        CCB_CMP_MODULE_NAME), null, "/api/dtxg/online", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig("exchangeProtocol",
                        new MultiLangEnumBridge("通讯协议", "CcbCmpMetaDataImpl_6",
                        CCB_CMP_MODULE_NAME), new MultiLangEnumBridge("默认HTTPS协议", "CcbCmpMetaDataImpl_7",
                        CCB_CMP_MODULE_NAME), Arrays.asList(
                        new MultiLangEnumBridge("HTTPS", "", CCB_CMP_MODULE_NAME),
                        new MultiLangEnumBridge("HTTP", "", CCB_CMP_MODULE_NAME)), "HTTPS", false, false, false),
                BankLoginConfigUtil.getMlBankLoginConfig("timeout", new MultiLangEnumBridge(
                        "超时设置(单位：分钟)", "CcbCmpMetaDataImpl_9", CCB_CMP_MODULE_NAME), "3")
                        .set2InputType(ConfigInputType.INTEGER.getInputType())
                        .set2ReadOnly()
                        .set2MinValueNum(1),

                // 设置字符集
                BankLoginConfigUtil.getMlBankLoginConfig("charset", new MultiLangEnumBridge("字符集", "CcbCmpMetaDataImpl_10",
                        CCB_CMP_MODULE_NAME), "UTF-8")
                        .set2ReadOnly()
        );
    }

    /**
     * Signing and encryption fields. Each algorithm entry offers exactly one option, so its value
     * is effectively fixed, but only the signing entry is also marked read-only. Both key entries
     * start empty and are built with an "upload" argument. No type is set here; getBankLoginConfig
     * assigns it.
     */
    private List<BankLoginConfig> getPGPConfig() {
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(CONFIG_SIGN_ALGORITHM, new MultiLangEnumBridge("签名算法", "CcbCmpMetaDataImpl_12",
                                CCB_CMP_MODULE_NAME),
                        new MultiLangEnumBridge("固定SM3withSm2", "CcbCmpMetaDataImpl_13", CCB_CMP_MODULE_NAME),
                        Collections.singletonList(new MultiLangEnumBridge("SM3withSm2", "", CCB_CMP_MODULE_NAME)),
                        "SM3withSm2", true, false, false).set2ReadOnly(),
                BankLoginConfigUtil.getMlBankLoginConfig(CONFIG_ENCRYPT_ALGORITHM, new MultiLangEnumBridge("加密算法", "CcbCmpMetaDataImpl_14",
                                CCB_CMP_MODULE_NAME),
                        new MultiLangEnumBridge("SM2/SM4混合加密", "CcbCmpMetaDataImpl_15", CCB_CMP_MODULE_NAME),
                        Collections.singletonList(new MultiLangEnumBridge
                                ("SM2/SM4", "", CCB_CMP_MODULE_NAME)), "SM2/SM4", true, false, false),
                //公钥信息
                BankLoginConfigUtil.getMlBankLoginConfig(CONFIG_SERVER_PUBLIC_KEY, new MultiLangEnumBridge("银行公钥", "CcbCmpMetaDataImpl_18",
                        CCB_CMP_MODULE_NAME), "", false, false, "upload"),

                BankLoginConfigUtil.getMlBankLoginConfig(CONFIG_SIGN_PRIVATE_KEY, new MultiLangEnumBridge("用户私钥", "CcbCmpMetaDataImpl_19",
                        CCB_CMP_MODULE_NAME), "", false, false, "upload")
        );
    }

    /**
     * Merges the parent's login configuration with this bank's PGP fields, keeping the parent's
     * non-PGP entries first.
     */
    @Override
    public List<BankLoginConfig> getBankLoginConfig() {
        List<BankLoginConfig> loginConfigs = super.getBankLoginConfig();
        // Drops every parent entry typed as the PGP group before adding this bank's own. Filtering
        // after the append would also remove the new entries, and skipping it would leave two PGP
        // groups.
        loginConfigs = loginConfigs.stream().filter(l -> !MetaDataConfigType.PGP_CONFIG.getName().equals(l.getType())).collect(Collectors.toList());

        List<BankLoginConfig> configs = getPGPConfig().stream().map(b -> {
            b.setType(MetaDataConfigType.PGP_CONFIG.getName());
            return b;
        }).collect(Collectors.toList());

        loginConfigs.addAll(configs);

        return loginConfigs;
    }

    /**
     * Per-bank identifiers issued by the bank or confirmed with it: customer number, access system
     * number and name, app ID (C-App-Id in its label), and the three payment fields. All default
     * to empty. The descriptions mark every entry except the app ID as required; the app ID has no
     * description.
     */
    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(CONFIG_TENANT_ID,
                        new MultiLangEnumBridge("客户号", "CcbCmpMetaDataImpl_20", CCB_CMP_MODULE_NAME),
                        new MultiLangEnumBridge("银行分配给客户的客户号信息，适用于所有业务交易，必填。", "CcbCmpMetaDataImpl_23",
                                CCB_CMP_MODULE_NAME),
                        "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig(CONFIG_SYSTEM_NO,
                        new MultiLangEnumBridge("接入系统编号", "CcbCmpMetaDataImpl_21", CCB_CMP_MODULE_NAME),
                        new MultiLangEnumBridge("接入系统编号，适用于所有业务交易，由银行提供。必填。", "CcbCmpMetaDataImpl_24",
                                CCB_CMP_MODULE_NAME),
                        "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig(CONFIG_SYSTEM_NAME,
                        new MultiLangEnumBridge("接入系统名称", "CcbCmpMetaDataImpl_22", CCB_CMP_MODULE_NAME),
                        new MultiLangEnumBridge("接入系统名称，适用于所有业务交易，由银行提供。必填。", "CcbCmpMetaDataImpl_25",
                                CCB_CMP_MODULE_NAME),
                        "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig(CONFIG_APP_ID,
                        new MultiLangEnumBridge("应用ID(C-App-Id)", "CcbCmpMetaDataImpl_11", CCB_CMP_MODULE_NAME),
                        "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig(CONFIG_BIZ_TYPE_NO,
                        new MultiLangEnumBridge("业务类型编号", "CcbCmpMetaDataImpl_26", CCB_CMP_MODULE_NAME),
                        new MultiLangEnumBridge("业务类型编号，适用于付款业务，用户需要在银行侧自行确认该内容后填写，只允许填写一个业务类型编号，必填。", "CcbCmpMetaDataImpl_27",
                                CCB_CMP_MODULE_NAME),
                        "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig(CONFIG_DOC_SOURCE,
                        new MultiLangEnumBridge("单据来源", "CcbCmpMetaDataImpl_28", CCB_CMP_MODULE_NAME),
                        new MultiLangEnumBridge("单据来源，适用于付款业务，用户需要在银行侧自行确认该内容后填写，只允许填写一个单据来源，必填。", "CcbCmpMetaDataImpl_29",
                                CCB_CMP_MODULE_NAME),
                        "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig(CONFIG_PAY_UNIT_NO,
                        new MultiLangEnumBridge("付款单位编号", "CcbCmpMetaDataImpl_30", CCB_CMP_MODULE_NAME),
                        new MultiLangEnumBridge("付款单位编号，适用于付款业务，由银行提供，用户自行填写，必填。", "CcbCmpMetaDataImpl_31",
                                CCB_CMP_MODULE_NAME),
                        "", false, false)
        );
    }

    /**
     * Service implementations registered for this bank: single and batch balance for today and
     * history, transaction detail, payment submission, payment query and payment pretreatment.
     */
    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        return Lists.newArrayList(
                // 当日余额
                TodayBalanceImpl.class,
                // 历史余额
                HisBalanceImpl.class,
                // 当日批量余额
                TodayBatchBalanceImpl.class,
                // 历史批量余额
                HisBatchBalanceImpl.class,
                // 交易明细
                DetailImpl.class,
                // 通用付款
                CommonPayImpl.class,
                //通用查询
                CommonQueryPayImpl.class,
                // 付款预处理
                PretreatmentImpl.class
        );
    }

    /**
     * Supplies the property items built by BankBusinessConfig; a new instance is returned on each
     * call.
     */
    @Override
    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }

    /**
     * Field names used to tell transaction details apart. The LinkedHashMap keeps the order
     * AccountNo, TransTime, TransAmount, TransInfoNo, and each field is declared with the STRING
     * type.
     */
    public Map<String, String> getDetailUniqueRule() {
        Map<String, String> result = new LinkedHashMap<>();
        result.put("AccountNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("TransTime", DetailUniqueTypeEnum.STRING.getType());
        result.put("TransAmount", DetailUniqueTypeEnum.STRING.getType());
        result.put("TransInfoNo", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }

    /**
     * Returns an empty map, where 16 is only a capacity hint, so no detail-number rules are
     * declared for this bank.
     */
    public Map<String, Map<String, String>> getDetailNoRule() {
        return Maps.newHashMapWithExpectedSize(16);
    }
}
