/* Stand-in for the host framework: a stored key file and the version of its protection. */
package kd.ebg.egf.common.framework.security.manage;

public class CipherInfo {
    private final String cipherVersion;
    private final byte[] fileBytes;

    public CipherInfo(String cipherVersion, byte[] fileBytes) {
        this.cipherVersion = cipherVersion;
        this.fileBytes = fileBytes;
    }

    public String getCipherVersion() {
        return cipherVersion;
    }

    public byte[] getFileBytes() {
        return fileBytes;
    }
}
