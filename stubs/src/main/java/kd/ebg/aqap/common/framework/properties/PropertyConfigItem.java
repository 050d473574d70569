/* Stand-in for the host framework: one optional behaviour a bank can switch on. */
package kd.ebg.aqap.common.framework.properties;

public class PropertyConfigItem {
    private final String key;
    private final String name;

    public PropertyConfigItem(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
