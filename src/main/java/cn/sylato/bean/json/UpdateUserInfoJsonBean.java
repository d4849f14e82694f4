package cn.sylato.bean.json;

/**
 * Body of the request that changes the account's display name.
 */
public class UpdateUserInfoJsonBean {
    private String display_name;

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }
}
