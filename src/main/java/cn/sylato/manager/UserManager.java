/*
 * Keeps session-level values in one lazily created instance: the current User, an observed device
 * uid, a flag for API save errors, and a track id for the add-device flow. The track id is created
 * on first read and then reused until it is replaced.
 */
package cn.sylato.manager;

import android.text.TextUtils;

import cn.sylato.bean.User;

import com.blankj.utilcode.util.LogUtils;
import com.steelmate.androidbleadvertisesettings.AppCommonConvertUtils;

public class UserManager {
    private static UserManager instance;
    private String observerDeviceUid = null;
    private boolean hasSaveApiError=false;
    private User user;
    private String addDeviceTrackId=null;


    /**
     * When the id is null or empty, a random one from AppCommonConvertUtils is generated and
     * stored, so repeated calls return the same id; the two overloads return the same value.
     */
    public String getAddDeviceTrackId(String tag) {
        if(TextUtils.isEmpty(addDeviceTrackId)){
            String random=AppCommonConvertUtils.getRandomUidTrackId();
            setAddDeviceTrackId(random);
        }
        return addDeviceTrackId;
    }
    public String getAddDeviceTrackId() {
        if(TextUtils.isEmpty(addDeviceTrackId)){
            String random=AppCommonConvertUtils.getRandomUidTrackId();
            setAddDeviceTrackId(random);
        }
        return addDeviceTrackId;
    }
    /**
     * Setting null or an empty string makes the next getter generate a fresh id.
     */
    public void setAddDeviceTrackId(String addDeviceTrackId) {
        LogUtils.dTag("UserManager","set  addDevice TrackId:"+addDeviceTrackId);
        this.addDeviceTrackId = addDeviceTrackId;
    }

    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public String getObserverDeviceUid() {
        return observerDeviceUid;
    }

    public void setObserverDeviceUid(String observerDeviceUid) {
        this.observerDeviceUid = observerDeviceUid;
    }

    public boolean isHasSaveApiError() {
        return hasSaveApiError;
    }

    public void setHasSaveApiError(boolean hasSaveApiError) {
        this.hasSaveApiError = hasSaveApiError;
    }


    /**
     * Never returns null: if no user is set, an empty User is created and kept for later calls.
     */
    public User getUser() {
        if (user==null){
            user=new User();
        }
        return user;
    }

    /**
     * Setting null makes the next getUser call create a new empty User.
     */
    public void setUser(User user) {
        this.user = user;
    }
}
