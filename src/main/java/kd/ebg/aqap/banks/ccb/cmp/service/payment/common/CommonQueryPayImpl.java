/*
 * Queries the status of one payment through the T0004 transaction and applies the result to it.
 * pack sends the payment's batch sequence id as BillsPayOrderNo, which is the same value
 * CommonPayImpl used when submitting. The id goes into a one-element ParamSet array that
 * CcbCmpRequestUtil builds and encrypts. parse decrypts the reply, checks the result code, reads
 * the first ResultSet entry and maps PayStatus to submitted, success, fail or unknown. Any reply
 * it cannot use leaves the payment's state as it was.
 */
package kd.ebg.aqap.banks.ccb.cmp.service.payment.common;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.cmp.Constants;
import kd.ebg.aqap.banks.ccb.cmp.util.CcbCmpRequestUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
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
 * 建行企业直联V2 T0004 普通支付状态查询接口实现类。
 * <p>
 * 负责构建 T0004 查询报文、解析银行响应，映射银行支付状态至系统状态。
 * </p>
 */
public class CommonQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    /** 日志记录器 */
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(CommonQueryPayImpl.class);

    /** 模块名称，用于国际化资源加载 */
    private static final String MODULE_NAME = "ebg-aqap-banks-ccb-cmp";

    /**
     * 配置通信工厂，设置 URI、请求头 Content-Type 和 C-App-Id。
     *
     * @param factory 连接工厂对象
     */
    @Override
    public void configFactory(ConnectionFactory factory) {
        // Uses the same channel parameters as CommonPayImpl, read on every call.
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
     * @return T0004 交易代码
     */
    @Override
    public String getBizCode() {
        return "T0004";
    }

    /**
     * 获取业务交易描述。
     *
     * @return 交易描述，固定值为 "付款状态查询"
     */
    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("付款状态查询", "CompanyQueryPayImpl_1", MODULE_NAME);
    }

    /**
     * 获取批量查询时批次内的最大指令数。
     * <p>
     * T0004 为单笔查询接口，每次只处理一笔。
     * </p>
     *
     * @return 批次大小，固定为 1
     */
    @Override
    public int getBatchSize() {
        return 1;
    }

    /**
     * 构建 T0004 查询请求报文。
     * <p>
     * 以付款指令批次号作为 BillsPayOrderNo 放在 ParamSet 数组内。
     * </p>
     *
     * @param queryRequestBean 支付查询请求 Bean，包含查询信息列表
     * @return 加密后的 T0004 请求报文
     */
    @Override
    public String pack(BankPayRequest queryRequestBean) {
        List<PaymentInfo> paymentInfos = queryRequestBean.getPaymentInfos();
        // Here an empty list throws a service exception, not a pay-fail exception. Only the first
        // entry is ever queried.
        if (paymentInfos == null || paymentInfos.isEmpty()) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString(
                    "付款信息不能为空。", "CompanyQueryPayImpl_2", MODULE_NAME));
        }
        PaymentInfo paymentInfo = paymentInfos.get(0);
        // The value read is the batch sequence id, and it becomes the lookup key. A null or empty
        // id throws before any message is built.
        String bankBatchSeqID = paymentInfo.getBankBatchSeqID();
        if (bankBatchSeqID == null || bankBatchSeqID.isEmpty()) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString(
                    "付款指令批次号不能为空。", "CommonQueryPayImpl_3", MODULE_NAME));
        }

        // 构建 ParamSet 内容
        JSONObject paramSetItem = new JSONObject();
        paramSetItem.put("BillsPayOrderNo", bankBatchSeqID);

        JSONArray paramSetArray = new JSONArray();
        paramSetArray.add(paramSetItem);

        // 通过 CcbCmpRequestUtil 构建明文报文，再整体加密
        String plainRequest = CcbCmpRequestUtil.buildPlainRequest("T0004", paramSetArray);
        return CcbCmpRequestUtil.buildEncryptedRequest(plainRequest);
    }

    /**
     * 解析 T0004 响应报文，更新付款流水状态。
     * <p>
     * ResultCode 非 0000、无明细或缺少 PayStatus 时不更新状态。
     * PayStatus：1/10-进行中、2-成功、3/4-失败、其他-异常。
     * </p>
     *
     * @param queryRequestBean 发送查询请求对象
     * @param encryptedQueryRes 建行返回的加密响应报文字符串
     * @return 付款请求对象及状态
     */
    @Override
    public EBBankPayResponse parse(BankPayRequest queryRequestBean, String encryptedQueryRes) {
        List<PaymentInfo> paymentInfos = queryRequestBean.getPaymentInfos();

        // Everything in parse runs inside one try block. Any exception from decryption, the code
        // check or JSON access is logged, and the payments come back with their state unchanged.
        try {
            // 解密响应
            String queryRes = CcbCmpRequestUtil.decryptResponse(encryptedQueryRes);
            // checkResultCode reads the code from the decrypted text. Anything other than 0000
            // returns early without touching the payment state.
            String resultCode = CcbCmpRequestUtil.checkResultCode(queryRes);
            if (!Constants.SUCCESS_CODE.equals(resultCode)) {
                // 查询异常时不更新状态
                logger.info("[T0004] 查询异常：ResultCode={}", resultCode);
                return new EBBankPayResponse(paymentInfos);
            }

            // 获取数据区，取不到时使用整个响应
            JSONObject queryResJSON = JSONObject.parseObject(queryRes);
            // When getResponseData finds no data section, ResultSet is read from the top level of
            // the reply instead.
            JSONObject dataObj = CcbCmpRequestUtil.getResponseData(queryResJSON);
            if (dataObj == null) {
                dataObj = queryResJSON;
            }

            JSONArray resultSet = dataObj.getJSONArray("ResultSet");
            // An absent or empty ResultSet leaves the state unchanged. The T0002 parse behaves
            // differently and marks the payment submitted in that case.
            if (resultSet == null || resultSet.isEmpty()) {
                logger.info("[T0004] 查支付无明细数据。");
                return new EBBankPayResponse(paymentInfos);
            }

            // Only the first entry is used. If that entry is null, result.getString throws and
            // control falls into the catch below.
            JSONObject result = resultSet.getJSONObject(0);
            String payStatus = result.getString("PayStatus");
            String payStatusName = result.getString("PayStatusName");
            String failReasons = result.getString("FailReasons");

            // Without PayStatus nothing is set. Otherwise the codes are compared as exact strings.
            // "1" or "10" stays submitted with PayStatusName as the message, and "2" becomes
            // success. "3" or "4" becomes fail with FailReasons as the message. Anything else,
            // such as "01" or "5", becomes unknown.
            if (payStatus == null) {
                logger.warn("[T0004] 银行响应缺少PayStatus字段。");
                return new EBBankPayResponse(paymentInfos);
            }

            // PayStatus映射：
            // 1/10-进行中, 2-成功, 3/4-失败, 其他-异常
            if ("1".equals(payStatus) || "10".equals(payStatus)) {
                // PayStatus=1/10 → 流水状态为【进行中】
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", payStatus,
                        payStatusName != null ? payStatusName : "");
            } else if ("2".equals(payStatus)) {
                // PayStatus=2: 成功 → 流水状态为【成功】
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS, "", payStatus,
                        payStatusName != null ? payStatusName : "");
            } else if ("3".equals(payStatus) || "4".equals(payStatus)) {
                // PayStatus=3/4: 失败 → 流水状态为【失败】
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, "", payStatus,
                        failReasons != null ? failReasons : "");
            } else {
                // 其他状态 → 流水状态为【异常】
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", payStatus,
                        payStatusName != null ? payStatusName : "");
            }

        } catch (Exception e) {
            // A caught exception is only logged. The method still returns below without setting
            // any new state.
            logger.error("[T0004] 查支付响应解析异常。", e);
        }

        // The same list taken from the request is returned on every path.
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
}
