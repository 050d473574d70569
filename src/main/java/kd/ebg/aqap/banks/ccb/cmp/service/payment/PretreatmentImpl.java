/*
 * Routes each outgoing payment before anything is sent to the bank. appendData first picks the
 * implementation class for the payment, then records the route trace on the same PaymentInfo. Only
 * two cases are routed, and both go to CommonPayImpl. Every other sub business type is rejected
 * with a service exception. This step never calls the bank and never matches a payment by itself.
 */
package kd.ebg.aqap.banks.ccb.cmp.service.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.cmp.service.payment.common.CommonPayImpl;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.atomic.PretreatmentTrace;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * @Description 付款-业务分类处理类
 **/
/**
 * 建行企业直联V2 付款预处理实现类。
 * <p>
 * 负责在支付请求发送前进行路由配置、业务类型判断以及特殊业务拦截。
 * </p>
 */
public class PretreatmentImpl extends PretreatmentTrace implements IPretreat {

    /** 日志记录器 */
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(PretreatmentImpl.class);

    /** 模块名称，用于国际化资源加载 */
    private static final String MODULE_NAME = "ebg-aqap-banks-ccb-cmp";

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
     * 获取预处理节点的业务编码。
     * <p>
     * 预处理节点无需独立业务编码，返回 null。
     * </p>
     *
     * @return 业务编码，返回 null
     */
    @Override
    public String getBizCode() {
        return null;
    }

    /**
     * 获取预处理节点的业务描述。
     *
     * @return 业务描述，固定值为 "付款路由"
     */
    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("付款路由", "PretreatmentImpl_1", MODULE_NAME);
    }

    /**
     * 对付款信息进行附加数据处理，并设置路由追踪信息。
     *
     * @param paymentInfo 付款信息对象
     */
    @Override
    public void appendData(PaymentInfo paymentInfo) {
        // The order matters. The class name is written into paymentInfo before setPayRouteTrace
        // runs. An unsupported type throws here, so no trace is set for it.
        getBusiImplInfo(paymentInfo);
        setPayRouteTrace(paymentInfo);
    }

    /**
     * 根据付款信息中的业务子类型，确定实现类名称并写入。
     * <p>
     * 当前仅支持普通付款，以及同时满足工资付款与报销用途判断的付款。
     * </p>
     *
     * @param paymentInfo 付款信息对象
     * @return 业务实现信息对象
     */
    @Override
    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        BusiImplInfo busiImplInfo = new BusiImplInfo();
        // The checks run in order. The second branch needs both helper tests to be true, and it
        // routes to the same class as the first branch.
        if (isPay(paymentInfo)) {
            setImplClassName(paymentInfo, CommonPayImpl.class.getName());
        } else if (isPay_for_salary(paymentInfo)
                && isReimUseCN(paymentInfo)) {
            setImplClassName(paymentInfo, CommonPayImpl.class.getName());
        } else {
            // The message fills %1$s with the rejected sub business type, and the thrown exception
            // stops routing for this payment.
            String msg = String.format(ResManager.loadKDString(
                    "未实现付款业务类型%1$s，当前仅支持普通付款。",
                    "PretreatmentImpl_2", MODULE_NAME), paymentInfo.getSubBizType());
            throw EBExceiptionUtil.serviceException(msg);
        }
        // busiImplInfo is returned exactly as created. The chosen route travels in paymentInfo
        // through setImplClassName.
        return busiImplInfo;
    }

    /**
     * 预处理节点不执行实际银企联交易，直接返回 null。
     *
     * @param ebBankPayRequest 银行支付请求
     * @return 预处理节点不需要响应，返回 null
     */
    @Override
    public EBBankPayResponse doBiz(BankPayRequest ebBankPayRequest) {
        return null;
    }

    /**
     * 预处理节点不参与路由匹配，恒返回 false。
     *
     * @param paymentInfo 付款信息对象
     * @return 始终返回 false
     */
    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }
}
