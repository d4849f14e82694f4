package cn.sylato.bean;

/**
 * A tab of the purchase screen: its flag (0 cloud, 1 4G data, 2 bird AI, 3 animal AI), its
 * title and the mark it carries.
 */
public class PayTabBean {
    public int flag;
    public String name;
    public int mark;

    public PayTabBean(int flag, String name, int mark) {
        this.flag = flag;
        this.name = name;
        this.mark = mark;
    }
}
