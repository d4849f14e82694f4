// Stand-in for the OpenIM Android SDK (io.openim, not served here):
// the text of a message.
package io.openim.android.sdk.models;

public class TextElem {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
