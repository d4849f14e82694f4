package cn.sylato.bean;

import android.graphics.Bitmap;

/**
 * A preset position of a pan-tilt camera as the preset list shows it: its index, whether it is
 * set (1 or 2; 2 also marks it as a guard point), its snapshot (address and picture), its place
 * in the patrol (-1 when not in it), and the list's own state (selected, the "add" tile).
 */
public class PtzPresetResp implements Cloneable {
    private int index;
    private int isValid;
    private String name;
    private String url;
    private int cruiseIndex = -1;
    private boolean isSelect;
    private boolean isAddButton;
    private transient Bitmap bitmap;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIsValid() {
        return isValid;
    }

    public void setIsValid(int isValid) {
        this.isValid = isValid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCruiseIndex() {
        return cruiseIndex;
    }

    public void setCruiseIndex(int cruiseIndex) {
        this.cruiseIndex = cruiseIndex;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public boolean getIsAddButton() {
        return isAddButton;
    }

    public void setIsAddButton(boolean isAddButton) {
        this.isAddButton = isAddButton;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
