// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk, not served here):
// a pushed message.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Carries only content and description, while the SDK's message also holds an id, title, extras
 * and more.
 */
public class MiPushMessage implements Serializable {
    private String content;
    private String description;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + ", description=" + description + "}";
    }
}
