/* Stand-in for the host framework: records the bank's answer on each payment. */
package kd.ebg.aqap.business.payment.utils;

import java.util.List;

import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;

public class EBGBusinessUtils {
    public static void setPaymentState(List<PaymentInfo> paymentInfos, PaymentState state, String bankStatus,
            String bankCode, String bankMsg) {
        paymentInfos.forEach(p -> p.setBankState(state, bankStatus, bankCode, bankMsg));
    }
}
