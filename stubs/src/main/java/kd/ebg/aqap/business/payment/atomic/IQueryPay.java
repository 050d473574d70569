/* Stand-in for the host framework: asks the bank for the state of payments. */
package kd.ebg.aqap.business.payment.atomic;

public interface IQueryPay {
}
