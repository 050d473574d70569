/* Stand-in for the host framework: the host sets the request context of a thread before it calls a service. */
package kd.ebg.egf.common.context;

public class RequestContextUtils {
    private static final ThreadLocal<RequestContext> CONTEXT = new ThreadLocal<>();

    public static void setRequestContext(RequestContext context) {
        CONTEXT.set(context);
    }

    public static RequestContext getRequestContext() {
        return CONTEXT.get();
    }

    public static String getBankParameterValue(String key) {
        return CONTEXT.get().getBankParameters().get(key);
    }
}
