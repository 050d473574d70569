/* Stand-in for the host framework: the stand-in stores key files unencrypted, so they come back as they are. */
package kd.ebg.egf.common.utils;

public class DesUtil {
    public static byte[] decryptProxyCert(byte[] fileBytes, String customID, String cipherVersion, String certID) {
        return fileBytes;
    }
}
