/* Stand-in for the host framework's resource manager: no resource files ship, so the default text is returned. */
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String key, String module) {
        return text;
    }
}
