package cn.sylato.callback;

/**
 * Clicks on a row of a device list dialog: the row itself, or its help button.
 */
public interface IClickPositionListener {
    void setClickPosition(int position);

    void setClickHelp(int position);
}
