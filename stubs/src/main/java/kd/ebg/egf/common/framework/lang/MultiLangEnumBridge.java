/* Stand-in for the host framework: a text with its resource key, looked up through ResManager. */
package kd.ebg.egf.common.framework.lang;

import kd.bos.dataentity.resource.ResManager;

public class MultiLangEnumBridge {
    private final String text;
    private final String key;
    private final String module;

    public MultiLangEnumBridge(String text, String key, String module) {
        this.text = text;
        this.key = key;
        this.module = module;
    }

    public String loadKDString() {
        return ResManager.loadKDString(text, key, module);
    }
}
