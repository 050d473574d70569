/* Stand-in for the host framework: the bank login a service call runs for, with its settings. */
package kd.ebg.egf.common.context;

import java.util.Map;

public class RequestContext {
    private final String bankLoginID;
    private final String customID;
    private final Map<String, String> bankParameters;

    public RequestContext(String bankLoginID, String customID, Map<String, String> bankParameters) {
        this.bankLoginID = bankLoginID;
        this.customID = customID;
        this.bankParameters = bankParameters;
    }

    public String getBankLoginID() {
        return bankLoginID;
    }

    public String getCustomID() {
        return customID;
    }

    public Map<String, String> getBankParameters() {
        return bankParameters;
    }
}
