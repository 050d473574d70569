/* Stand-in for the host framework: the groups a bank login setting belongs to. */
package kd.ebg.egf.common.framework.meta;

public enum MetaDataConfigType {
    FRONT_CONFIG("front"), BANK_CONFIG("bank"), PGP_CONFIG("pgp");

    private final String name;

    MetaDataConfigType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
