/*
 * Sends a single payment through the T0002 transaction and turns the reply into a payment state.
 * pack validates the request and three channel settings, maps one PaymentInfo into a ParamSet JSON
 * object and wraps it in an array. CcbCmpRequestUtil then builds and encrypts the message. parse
 * decrypts the reply and marks every PaymentInfo in the request as submitted or unknown, never as
 * success or fail. The final outcome is left to CommonQueryPayImpl, which is named as the default
 * query class.
 */
package kd.ebg.aqap.banks.ccb.cmp.service.payment.common;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.cmp.Constants;
import kd.ebg.aqap.banks.ccb.cmp.util.CcbCmpRequestUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * 建行企业直联V2 T0002单笔统一支付接口实现类。
 * <p>
 * 负责构建 T0002 请求报文并解析银行响应。
 * </p>
 */
public class CommonPayImpl extends AbstractPayImpl implements IPay {

    /** 日志记录器 */
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(CommonPayImpl.class);

    /** 模块名称，用于国际化资源加载 */
    private static final String MODULE_NAME = "ebg-aqap-banks-ccb-cmp";

    /**
     * 配置通信工厂，设置 URI、请求头 Content-Type 和 C-App-Id。
     *
     * @param factory 连接工厂对象
     */
    @Override
    public void configFactory(ConnectionFactory factory) {
        // The URI and the C-App-Id header are read from bank channel parameters on every call.
        // Nothing is stored in the instance.
        factory.setUri(RequestContextUtils.getBankParameterValue("exchangeUri"));
        factory.setHttpHeader("Content-Type", "application/json");
        factory.setHttpHeader("C-App-Id", RequestContextUtils.getBankParameterValue("appId"));
    }

    /**
     * 获取开发者标识。
     *
     * @return 开发者标识，固定值为 "CCB"
     */
    @Override
    public String getDeveloper() {
        return "CCB";
    }

    /**
     * 获取支持的业务编码。
     *
     * @return T0002 交易代码
     */
    @Override
    public String getBizCode() {
        return "T0002";
    }

    /**
     * 获取业务交易描述。
     *
     * @return 交易描述，固定值为 "普通付款"
     */
    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("普通付款", "CommonPayImpl_1", MODULE_NAME);
    }

    /**
     * 获取批量提交时批次内的最大付款指令数。
     * <p>
     * T0002 为单笔统一支付接口，每次只处理一笔。
     * </p>
     *
     * @return 批次大小，固定为 1
     */
    @Override
    public int getBatchSize() {
        // validatePaymentInfos compares the list size with this value. If it were raised, pack
        // would accept longer lists but still pack only the first entry.
        return 1;
    }

    /**
     * 返回默认的查询实现类。
     *
     * @return 对应的查询接口实现类
     */
    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        // Status queries for payments sent here go through T0004 in CommonQueryPayImpl.
        return CommonQueryPayImpl.class;
    }

    /**
     * 构建 T0002 请求报文。
     * <p>
     * 参数放在 ParamSet 数组内，未取值的字段以空串或默认值传送。
     * </p>
     *
     * @param payRequestBean 支付请求 Bean，包含支付信息列表
     * @return 加密后的 T0002 请求报文
     */
    @Override
    public String pack(BankPayRequest payRequestBean) {
        // Validation runs before anything is built. An empty list, more than one entry, or a null
        // or non-positive amount fails with a pay-fail exception, and no message is produced.
        validatePaymentInfos(payRequestBean);

        String bizTypeNo = RequestContextUtils.getBankParameterValue("bizTypeNo");
        String docSource = RequestContextUtils.getBankParameterValue("docSource");
        String payUnitNo = RequestContextUtils.getBankParameterValue("payUnitNo");
        // All missing settings are collected into one exception instead of failing on the first
        // one.
        validateBizConfigs(bizTypeNo, docSource, payUnitNo);

        List<PaymentInfo> paymentInfos = payRequestBean.getPaymentInfos();
        // Index 0 always exists here because validation has just required exactly one entry.
        PaymentInfo paymentInfo = paymentInfos.get(0);
        // The amount is known to be non-null and positive at this point, so the setScale call
        // below cannot hit null.
        BigDecimal amount = paymentInfo.getAmount();

        JSONObject paramSet = new JSONObject();

        // 主参数
        paramSet.put("BillsPayOrderNo", nullToEmpty(paymentInfo.getBankBatchSeqID()));
        // BillsPayOrderNo carries the batch sequence id, which is the same key CommonQueryPayImpl
        // later sends to look this payment up. A null id becomes an empty string. Fields set to ""
        // or fixed codes are sent the same way for every payment.
        paramSet.put("PayType", "1");
        paramSet.put("PaymentDate", "");
        paramSet.put("BusinessTypeCode", bizTypeNo);
        paramSet.put("BusinessTypeName", "");
        paramSet.put("DataSource", docSource);
        paramSet.put("PayOrgCode", payUnitNo);
        paramSet.put("PayOrgName", "");
        paramSet.put("PayAccountNo", nullToEmpty(paymentInfo.getAccNo()));
        paramSet.put("PayChannel", "1");
        // Rounds half up to two decimals and prints without an exponent. For example, 1234.5
        // becomes "1234.50" and 0.005 becomes "0.01".
        paramSet.put("PayAmount", amount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
        // A null currency defaults to CNY. The receiver currency below uses the same default, so
        // both fields always carry the same value.
        paramSet.put("PayCurrencyType", nullToDefault(paymentInfo.getCurrency(), "CNY"));
        paramSet.put("PayCurrencyName", "");
        // Boolean.TRUE.equals treats null and false alike, so only an explicit true sends 1 and
        // anything else sends 2. This field goes out as a JSON number, while PayType and
        // PayChannel are sent as strings.
        paramSet.put("WhetherUrgent", Boolean.TRUE.equals(paymentInfo.getUrgent()) ? 1 : 2);
        paramSet.put("outBillFlag", 1);
        paramSet.put("Remark", nullToEmpty(paymentInfo.getExplanation()));
        paramSet.put("PayUse", nullToEmpty(paymentInfo.getUseCN()));
        paramSet.put("UseFundsCode", "");
        paramSet.put("WhetherGround", 2);
        paramSet.put("CreateByCode", "");
        paramSet.put("CreateByName", "");
        paramSet.put("ExtBusinessNo", "");
        // SerialNo takes the detail sequence id, while BillsPayOrderNo above takes the batch
        // sequence id.
        paramSet.put("SerialNo", paymentInfo.getBankDetailSeqID());
        paramSet.put("FundraisingPay", "2");
        paramSet.put("FundraisingCode", "");
        paramSet.put("CashFlow", 2);
        paramSet.put("ExpandJson", "");

        // PaymentRec 收款方信息（对象，非数组）
        JSONObject paymentRec = new JSONObject();
        // The receiver account name fills both ReceiveOrgName and ReceiveAccountName.
        paymentRec.put("ReceiveOrgName", nullToEmpty(paymentInfo.getIncomeAccName()));
        paymentRec.put("ReceiveOrgCode", "");
        paymentRec.put("ReceiveAccountNo", nullToEmpty(paymentInfo.getIncomeAccNo()));
        paymentRec.put("ReceiveAccountName", nullToEmpty(paymentInfo.getIncomeAccName()));
        paymentRec.put("ReceiveAreaNameOfProvince", nullToEmpty(paymentInfo.getIncomeProvince()));
        paymentRec.put("ReceiveAreaNameOfCity", nullToEmpty(paymentInfo.getIncomeCity()));
        paymentRec.put("ReceiveBranchCode", nullToEmpty(paymentInfo.getIncomeCnaps()));
        paymentRec.put("ReceiveBranchName", nullToEmpty(paymentInfo.getIncomeBankName()));
        // ReceiveNature is 2 when is2Individual is true and 1 otherwise.
        paymentRec.put("ReceiveNature", paymentInfo.is2Individual() ? 2 : 1);
        paymentRec.put("ReceiveCurrencyCode", nullToDefault(paymentInfo.getCurrency(), "CNY"));
        // PaymentRec is nested as a single object inside paramSet, not as an array.
        paramSet.put("PaymentRec", paymentRec);

        // 列表字段，均传空数组
        paramSet.put("BudgetUsedList", new JSONArray());
        // These list fields, together with BudgetUsedList above, are always sent as empty arrays,
        // whatever the payment holds.
        paramSet.put("InstitutionList", new JSONArray());
        paramSet.put("CashFlowItemList", new JSONArray());
        paramSet.put("ApproveList", new JSONArray());
        paramSet.put("ExpandList", new JSONArray());

        // 构建 ParamSet 数组（单笔也要放数组中）
        JSONArray paramSetArray = new JSONArray();
        // Even one payment goes into a one-element array, because that array is what
        // buildPlainRequest receives as the parameter set.
        paramSetArray.add(paramSet);

        // 使用 CcbCmpRequestUtil 构建明文报文，再整体加密
        String plainRequest = CcbCmpRequestUtil.buildPlainRequest("T0002", paramSetArray);
        // The whole plain message, including the T0002 code, is encrypted as one string and
        // returned as the body to send.
        return CcbCmpRequestUtil.buildEncryptedRequest(plainRequest);
    }

    /**
     * 解析 T0002 响应报文，判断付款状态。
     * <p>
     * ResultCode=0000 时判定为已提交；
     * ResultCode 非 0000、解密结果为空或无法解析时，设为【异常】状态。
     * </p>
     *
     * @param payRequestBean      发送付款请求对象
     * @param encryptedPaymentRes 建行返回的加密响应报文字符串
     * @return 付款请求对象及状态
     */
    @Override
    public EBBankPayResponse parse(BankPayRequest payRequestBean, String encryptedPaymentRes) {
        List<PaymentInfo> paymentInfos = payRequestBean.getPaymentInfos();

        // 解密响应报文
        String paymentRes = CcbCmpRequestUtil.decryptResponse(encryptedPaymentRes);
        // A null or empty decrypt result marks every payment unknown with an explanatory message.
        // The method then returns without trying to parse.
        if (paymentRes == null || paymentRes.isEmpty()) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", "",
                    ResManager.loadKDString("银行响应解密结果为空。", "CommonPayImpl_9", MODULE_NAME));
            return new EBBankPayResponse(paymentInfos);
        }

        // 解析 JSON（异常时设为异常状态）
        JSONObject paymentResJSON;
        try {
            // Any parse exception is caught and logged, and the payments are marked unknown
            // instead of letting the exception escape.
            paymentResJSON = JSONObject.parseObject(paymentRes);
        } catch (Exception e) {
            logger.warn("[T0002] 响应报文JSON解析失败", e);
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", "",
                    ResManager.loadKDString("响应报文格式错误，无法解析。", "CommonPayImpl_10", MODULE_NAME));
            return new EBBankPayResponse(paymentInfos);
        }

        // 读取顶层返回码
        String resultCode = paymentResJSON.getString("ResultCode");
        String resultMsg = paymentResJSON.getString("ResultMsg");

        // resultCode 非 0000 时流水状态为【异常】
        if (!Constants.SUCCESS_CODE.equals(resultCode)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", resultCode,
                    resultMsg != null ? resultMsg : "");
            logger.info("[T0002] 提交付款异常：ResultCode={}, ResultMsg={}", resultCode, resultMsg);
            return new EBBankPayResponse(paymentInfos);
        }

        // resultCode = 0000，从 ResultSet 获取 PayStatus 和失败原因
        JSONArray resultSet = paymentResJSON.getJSONArray("ResultSet");
        // When the code is 0000, every branch below marks the payments submitted. The branches
        // differ only in what they record. If the first ResultSet entry exists, they record its
        // PayStatus and FailReasons; otherwise they record ResultCode and ResultMsg. For example,
        // [{"PayStatus":"1"}] records code "1" with an empty message.
        if (resultSet != null && !resultSet.isEmpty()) {
            JSONObject result = resultSet.getJSONObject(0);
            if (result != null) {
                String payStatus = result.getString("PayStatus");
                String failReasons = result.getString("FailReasons");
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", payStatus,
                        failReasons != null ? failReasons : "");
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", resultCode,
                        resultMsg != null ? resultMsg : "");
            }
        } else {
            // resultCode=0000 但 ResultSet 为空，视为提交成功（后续查询确定最终状态）
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", resultCode,
                    resultMsg != null ? resultMsg : "");
        }

        // Every path in this method returns a response built on the request's own paymentInfos
        // list.
        return new EBBankPayResponse(paymentInfos);
    }

    /**
     * 该实现类不参与路由匹配，实际匹配由路由完成。
     *
     * @param paymentInfo 付款信息对象
     * @return 始终返回 false
     */
    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    // ======================== 私有辅助方法 ========================

    /**
     * 校验付款信息列表的合法性。
     * <p>
     * 付款信息为空、超过批量大小或金额不合法时抛出付款失败异常。
     * </p>
     *
     * @param payRequestBean 支付请求对象
     */
    private void validatePaymentInfos(BankPayRequest payRequestBean) {
        List<PaymentInfo> paymentInfos = payRequestBean.getPaymentInfos();
        // A null or empty list is rejected first, so the size and index checks below always see at
        // least one entry.
        if (paymentInfos == null || paymentInfos.isEmpty()) {
            throw EBExceiptionUtil.payFailException(ResManager.loadKDString(
                    "付款信息不能为空。", "CommonPayImpl_2", MODULE_NAME));
        }
        // getBatchSize returns 1, so any list of two or more entries is rejected.
        if (paymentInfos.size() > getBatchSize()) {
            throw EBExceiptionUtil.payFailException(ResManager.loadKDString(
                    "单笔付款接口不支持批量。", "CommonPayImpl_3", MODULE_NAME));
        }
        BigDecimal amount = paymentInfos.get(0).getAmount();
        // compareTo ignores scale, so 0.00 is rejected just like 0, and so is any negative amount.
        if (amount == null || amount.compareTo(BigDecimal.ZERO) <= 0) {
            throw EBExceiptionUtil.payFailException(ResManager.loadKDString(
                    "交易金额必须大于0。", "CommonPayImpl_4", MODULE_NAME));
        }
    }

    /**
     * 校验业务类型编号、单据来源、付款单位编号配置是否齐全。
     * <p>
     * 任一配置项为空时抛出付款失败异常。
     * </p>
     *
     * @param bizTypeNo 业务类型编号
     * @param docSource 单据来源
     * @param payUnitNo 付款单位编号
     */
    private void validateBizConfigs(String bizTypeNo, String docSource, String payUnitNo) {
        // Each empty setting adds its localized label. For example, if docSource and payUnitNo are
        // both empty, the message lists those two labels joined by the "、" separator.
        List<String> missing = new ArrayList<>(3);
        if (bizTypeNo == null || bizTypeNo.isEmpty()) {
            missing.add(ResManager.loadKDString("业务类型编号", "CommonPayImpl_5", MODULE_NAME));
        }
        if (docSource == null || docSource.isEmpty()) {
            missing.add(ResManager.loadKDString("单据来源", "CommonPayImpl_6", MODULE_NAME));
        }
        if (payUnitNo == null || payUnitNo.isEmpty()) {
            missing.add(ResManager.loadKDString("付款单位编号", "CommonPayImpl_7", MODULE_NAME));
        }
        if (!missing.isEmpty()) {
            throw EBExceiptionUtil.payFailException(String.format(
                    ResManager.loadKDString(
                            "以下付款业务配置项不能为空，请在银行通道配置中填写：%s",
                            "CommonPayImpl_8", MODULE_NAME),
                    String.join("、", missing)));
        }
    }

    /**
     * 将 null 字符串转换为空字符串。
     *
     * @param value 原始字符串值
     * @return 原始值或空字符串
     */
    private static String nullToEmpty(String value) {
        // Only null is replaced. An empty string passes through unchanged.
        return value != null ? value : "";
    }

    /**
     * 将 null 字符串转换为默认值。
     *
     * @param value        原始字符串值
     * @param defaultValue 默认值
     * @return 原始值或默认值
     */
    private static String nullToDefault(String value, String defaultValue) {
        // Returns defaultValue only for null. An empty currency string is kept as it is and is not
        // replaced with CNY.
        return value != null ? value : defaultValue;
    }
}
