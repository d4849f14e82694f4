package cn.sylato.observation.data;

/**
 * One animal label type with its picture and its selected picture.
 */
public class IconItem {
    private final int resId;
    private final int selResId;
    private final String label_type;

    public IconItem(int resId, int selResId, String label_type) {
        this.resId = resId;
        this.selResId = selResId;
        this.label_type = label_type;
    }

    public int getResId() {
        return resId;
    }

    public int getSelResId() {
        return selResId;
    }

    public String getLabel_type() {
        return label_type;
    }
}
