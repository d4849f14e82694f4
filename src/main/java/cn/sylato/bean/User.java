package cn.sylato.bean;

import cn.sylato.UbiaApplication;
import cn.sylato.util.ActivityHelper;

/**
 * The signed-in account as this process knows it (UserManager holds it). A user counts as
 * logged in while it has a name and a session token; logging out clears both. The name and
 * nickname and password are kept in the app's settings too (USER_NAME, USER_NICKNAME, USER_PASSWORD), where the screens read them.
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
        saveConfig("USER_NAME", userName);
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
        saveConfig("USER_PASSWORD", userPassword);
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
        saveConfig("USER_NICKNAME", userNickName);
    }

    private static void saveConfig(String key, String value) {
        if (UbiaApplication.getInstance() != null) {
            new ActivityHelper(UbiaApplication.getInstance()).saveConfig(key, value);
        }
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
