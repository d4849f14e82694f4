package cn.sylato.bean;

/**
 * An error the add-device flow met: its code and message.
 */
public class ErrorCodeItem {
    public int key;
    public String value;

    public ErrorCodeItem(int key, String value) {
        this.key = key;
        this.value = value;
    }
}
