/* Stand-in for the host framework's exception factory: the caller throws what it returns. */
package kd.ebg.egf.common.exception;

public class EBExceiptionUtil {
    public static EBServiceException serviceException(String msg) {
        return new EBServiceException(msg, null);
    }

    public static EBServiceException serviceException(String msg, Throwable cause) {
        return new EBServiceException(msg, cause);
    }

    public static EBPayFailException payFailException(String msg) {
        return new EBPayFailException(msg);
    }
}
