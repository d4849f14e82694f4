package cn.sylato.bean;

/**
 * The signed-in account as this process knows it (UserManager holds it). A user counts as
 * logged in while it has a name and a session token; logging out clears both.
 */
public class User {
    private String userName;
    private String userPassword;
    private String userNickName;
    private String userToken;
    private String userTokenSecret;
    private String authAccessToken;
    private String authAccessSource;
    private boolean savepwd;

    public boolean isLogin() {
        return userName != null && !userName.isEmpty() && userToken != null && !userToken.isEmpty();
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public void setUserTokenSecret(String userTokenSecret) {
        this.userTokenSecret = userTokenSecret;
    }

    public void setAuthAccessToken(String authAccessToken) {
        this.authAccessToken = authAccessToken;
    }

    public void setAuthAccessSource(String authAccessSource) {
        this.authAccessSource = authAccessSource;
    }

    public void setSavepwd(boolean savepwd) {
        this.savepwd = savepwd;
    }
}
