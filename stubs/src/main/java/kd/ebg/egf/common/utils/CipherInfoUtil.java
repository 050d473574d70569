/* Stand-in for the host framework: the stand-in stores key files unencrypted, so the text is the file. */
package kd.ebg.egf.common.utils;

import java.nio.charset.StandardCharsets;

import kd.ebg.egf.common.framework.security.manage.CipherInfo;

public class CipherInfoUtil {
    public static CipherInfo getCipherInfo(String data) {
        return new CipherInfo("plain", data.getBytes(StandardCharsets.UTF_8));
    }
}
