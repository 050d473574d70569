/* Stand-in for the host framework: how a setting is typed in. */
package kd.ebg.egf.common.constant;

public enum ConfigInputType {
    INTEGER("integer");

    private final String inputType;

    ConfigInputType(String inputType) {
        this.inputType = inputType;
    }

    public String getInputType() {
        return inputType;
    }
}
