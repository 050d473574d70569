/* Stand-in for the host framework: a payment refused before it reached the bank. */
package kd.ebg.egf.common.exception;

public class EBPayFailException extends EBServiceException {
    public EBPayFailException(String msg) {
        super(msg, null);
    }
}
