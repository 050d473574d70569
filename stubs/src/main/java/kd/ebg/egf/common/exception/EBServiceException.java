/* Stand-in for the host framework: a business service failure. */
package kd.ebg.egf.common.exception;

public class EBServiceException extends RuntimeException {
    public EBServiceException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
