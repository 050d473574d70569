/* Stand-in for the host framework: submits payments to the bank. */
package kd.ebg.aqap.business.payment.atomic;

public interface IPay {
}
