/*
 * Keeps process-wide static device caches: a camera list, a router list, a sorted copy, firmware
 * and eSIM event lists, and a session counter. Lookups search the camera list first and then the
 * router list, and getDevice falls back to the local database, adding any hit to the camera list.
 * clearAccountDeviceCache gives every list field a new empty list before it stops each cached
 * device's client. Router PTZ state is copied from the first child camera found in memory whose
 * ptz is nonzero.
 */
package com.cysatec.manager;

import android.content.Context;
import android.text.TextUtils;

import cn.sylato.UbiaApplication;
import cn.sylato.bean.ZjInfoBean;
import cn.sylato.bean.json.DeviceListJsonBean;
import cn.sylato.mv.data.busevent.RedTeaCardPullEvent;
import cn.sylato.util.SetupUtil;

import com.cysatec.Device;
import com.cysatec.database.DeviceDB;
import com.cysatec.deviceHandle.DeviceUtil;
import com.blankj.utilcode.util.LogUtils;
import com.sylato.serverapi.type.UbiaApiType_ESIMEvent;
import com.sylato.serverapi.type.UbiaApiType_ESIMProfileItem;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class DeviceManagerment {
    /**
     * IPC 设备列表
     */
    public static List<Device> DeviceList = new ArrayList<>();
    /**
     * ROUTER设备列表
     */
    public static List<Device> BoxDeviceList = new ArrayList<>();
    public static List<DeviceListJsonBean.DeviceList.Result.DData.FirmwareVer> fwList = new ArrayList<>();
    /**
     * setEsimEventLists refills this list object in place, but logout assigns a new list, so a
     * reference held across logout no longer follows the field.
     */
    public static List<UbiaApiType_ESIMEvent> esimEventLists = new ArrayList<>();
    public static RedTeaCardPullEvent pullNoAddEvent;
    // 排序好的设备
    public static List<String> sortUidLists = new ArrayList<>();
    /**
     * addNewAddDeviceToList adds new devices here as well as to DeviceList, and logout also stops
     * the clients of devices found only here.
     */
    public static List<Device> sortDeviceList = new ArrayList<>();
    public static final DeviceListSession accountSession = new DeviceListSession();
    /**
     * Removes the device from the in-memory router list only; no database row is touched.
     */
    public static void removeBoxDevice(Context context, int position) {
        BoxDeviceList.remove(position);
    }
    /**
     * Reads the UID at the position before removing the entry, because removal shifts later
     * indices; an out-of-range position throws before the database delete runs.
     */
    public static void removeDevice(Context context, int position) {
        DeviceDB deviceDB = new DeviceDB(context);
        deviceDB.removeDeviceByUID(DeviceList.get(position).deviceInfo.UID);
        DeviceList.remove(position);
    }
    public static void removeBoxDevice(Context context, Device device) {
        BoxDeviceList.remove(device);
    }
    /**
     * Deletes the database row by UID, then removes the device from DeviceList by equals;
     * sortDeviceList is left as it is.
     */
    public static void removeDevice(Context context, Device device) {
        DeviceDB deviceDB = new DeviceDB(context);
        deviceDB.removeDeviceByUID(device.deviceInfo.UID);
        DeviceList.remove(device);
    }

    public Device getBoxDevice(int position) {
        return BoxDeviceList.get(position);
    }

    /**
     * Skips null and any UID that isDeviceListHasThisCamera already finds by substring in either
     * list, then inserts at index 0 of both the camera list and the sorted list.
     */
    public static void addNewAddDeviceToList(Device device) {
        if (device == null) return;

        if (isDeviceListHasThisCamera(device.getUid())){
            return;
        }

        DeviceList.add(0,device);
        sortDeviceList.add(0,device);
    }

    /**
     * 退出登录，需要清空缓存数据
     */
    public static void clearAccountDeviceCache() {
        // 退出登录前先对每个设备调用一遍stopClient，用Set去重，避免对同一设备重复调用
        Set<Device> cacheDeviceSet = new LinkedHashSet<>(DeviceList);
        Set<Device> cacheBoxDeviceSet = new LinkedHashSet<>(BoxDeviceList);

        // The merged set holds cameras first, then routers, then devices found only in the sorted
        // list, and equal devices appear once.
        cacheDeviceSet.addAll(cacheBoxDeviceSet);
        cacheDeviceSet.addAll(sortDeviceList);

        // The fields get fresh lists before any stopClient call, so code reading them meanwhile
        // sees empty caches, while lists handed out earlier by getters keep their contents.
        DeviceList = new ArrayList<>();
        BoxDeviceList = new ArrayList<>();
        sortDeviceList = new ArrayList<>();
        sortUidLists = new ArrayList<>();
        fwList = new ArrayList<>();
        esimEventLists = new ArrayList<>();
        pullNoAddEvent = null;

        for (Device device : cacheDeviceSet) {
            if (device == null)
                continue;
            // A failure on one device is logged and the loop goes on to the rest.
            try {
                device.stopClient();
            } catch (Exception e) {
                LogUtils.eTag(DeviceManagerment.class.getSimpleName(), "stop client on logout", e);
            }
        }
    }

    public static List<Device> getBoxDeviceList() {
        return BoxDeviceList;
    }

    /**
     * Matches an exact UID or, when uid has 6 characters, any UID containing it; for example
     * "ABC123" matches "XYZABC123DEF". The first match in list order wins, and routers with a null
     * UID are skipped.
     */
    public static Device getBoxDevice(String uid) {
        if (TextUtils.isEmpty(uid)){
            return null;
        }
        for (Device tmpdevice : BoxDeviceList) {
            if(tmpdevice.getUid() != null) {
                if(tmpdevice.getUid().equals(uid) ||
                   (uid.length() == 6 && tmpdevice.getUid().contains(uid))) {
                    return tmpdevice;
                }
            }
        }
        return null;
    }
    /**
     * The exact test reads deviceInfo.UID while the 6-character substring test reads getUid(); a
     * null deviceInfo or UID throws inside the loop, and the catch turns that into null.
     */
    public static Device getDevice(String uid) {
        if (TextUtils.isEmpty(uid)) return null;
        Device device = null;
        try {
            for (Device tmpdevice : DeviceList) {
                if(tmpdevice.deviceInfo.UID.equals(uid) ||
                        ((tmpdevice.getUid() != null) && uid.length() == 6 && tmpdevice.getUid().contains(uid))) {
                    device = tmpdevice;
                    return device;
                }
            }

            for (Device tmpdevice : BoxDeviceList) {
                if(tmpdevice.deviceInfo.UID.equals(uid) ||
                        ((tmpdevice.getUid() != null) && uid.length() == 6 && tmpdevice.getUid().contains(uid))) {
                    device = tmpdevice;
                    return device;
                }
            }
            // Reached only when no in-memory entry matched, so device is still null here; a
            // database hit is appended to the camera list so later lookups find it in memory.
            if (device == null){
                // 内存列表中没有时从本地数据库读取
                device = new DeviceDB(UbiaApplication.context).getLocalDevice(uid);
                if (device != null) {
                    DeviceList.add(device);
                }
            }
            return device;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same search as getDevice without the database fallback; an exception during the search
     * returns null, because device is assigned only just before a return.
     */
    public static Device getDeviceFromDeviceList(String uid) {
        if (TextUtils.isEmpty(uid)) return null;
        Device device = null;
        try {
            // 只在内存列表中查找，不读取数据库
            for (Device tmpDevice : DeviceList) {
                if(tmpDevice.deviceInfo.UID.equals(uid) ||
                        ((tmpDevice.getUid() != null) && uid.length() == 6 && tmpDevice.getUid().contains(uid))) {
                    device = tmpDevice;
                    return device;
                }
            }
            for (Device tmpDevice : BoxDeviceList) {
                if(tmpDevice.deviceInfo.UID.equals(uid) ||
                        ((tmpDevice.getUid() != null) && uid.length() == 6 && tmpDevice.getUid().contains(uid))) {
                    device = tmpDevice;
                    return device;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return device;
    }

    public static List<Device> getDeviceList() {
        return DeviceList;
    }

    /**
     * Stores the caller's list object itself, so later changes made through either reference are
     * shared.
     */
    public static void setBoxDeviceList(List<Device> deviceList) {
        BoxDeviceList = deviceList;
    }

    public static void setDeviceList(List<Device> deviceList) {
        DeviceList = deviceList;
    }

    public static List<UbiaApiType_ESIMEvent> getEsimEventLists() {
        return esimEventLists;
    }

    /**
     * 根据eid获取对应的esim推拉事件
     */
    public static UbiaApiType_ESIMEvent getEsimPullEvent(String eid) {
        // Returns the first event whose eid equals the argument, skipping null entries.
        if (eid == null || esimEventLists == null) {
            return null;
        }

        for (UbiaApiType_ESIMEvent e : esimEventLists) {
            if (e == null) {
                continue;
            }
            if (eid.equals(e.eid)) {
                return e;
            }
        }
        return null;
    }

    /**
     * profiles are copied into a new ArrayList only when present and non-empty; otherwise
     * setProfiles is not called.
     */
    public static RedTeaCardPullEvent getRedTeaCardPullEvent(String eid) {
        UbiaApiType_ESIMEvent pullEvent = getEsimPullEvent(eid);
        if (pullEvent != null) {
            RedTeaCardPullEvent redTeaCardPullEvent = new RedTeaCardPullEvent();
            redTeaCardPullEvent.eid = pullEvent.eid;
            redTeaCardPullEvent.event_id = pullEvent.event_id;
            redTeaCardPullEvent.event = pullEvent.event;
            redTeaCardPullEvent.uid = pullEvent.uid;
            if (pullEvent.profiles != null && !pullEvent.profiles.isEmpty()) {
                redTeaCardPullEvent.setProfiles(new ArrayList<>(pullEvent.profiles));
            }
            return redTeaCardPullEvent;
        }

        return null;

    }


    /**
     * 移除eid对应的esim推拉事件，找到并移除时返回true
     */
    public static boolean removeEsimPullEvent(String eid) {
        // Only the first matching event is removed. The return right after remove means the
        // for-each iterator is never advanced past the change, so no
        // ConcurrentModificationException arises.
        if (eid == null || esimEventLists == null) {
            return false;
        }

        for (UbiaApiType_ESIMEvent e : esimEventLists) {
            if (e == null) {
                continue;
            }
            if (eid.equals(e.eid)) {
                esimEventLists.remove(e);
                return true;
            }
        }
        return false;
    }

    /**
     * True only when some event with this eid has a non-empty profile list; a match without
     * profiles does not end the search, so a later event with the same eid and profiles still
     * counts.
     */
    public static boolean isEsimHavePullEventFromEid(String eid) {
        if (eid==null || esimEventLists == null){
            return false;
        }

        for (UbiaApiType_ESIMEvent e : esimEventLists){
            if (e == null){
                continue;
            }
            if (eid.equals(e.eid)){

                List<UbiaApiType_ESIMProfileItem> profiles = e.profiles;
                if (profiles == null || profiles.isEmpty()){
                    continue;
                }
                return true;
            }
        }

        return false;
    }

    /**
     * The argument is copied before clear so that passing esimEventLists itself does not empty it;
     * a null argument throws from the ArrayList constructor.
     */
    public static void setEsimEventLists(List<UbiaApiType_ESIMEvent> esimEventLists) {
        List<UbiaApiType_ESIMEvent> newEvents = new ArrayList<>(esimEventLists);
        DeviceManagerment.esimEventLists.clear();
        DeviceManagerment.esimEventLists.addAll(newEvents);
    }

    /**
     * 判断UID是否在设备列表里面
     *
     * @return true 在   false 不在
     */
    public static boolean isDeviceListHasThisCamera(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return false;
        }

        if (DeviceList != null && DeviceList.size() > 0) {
            for (Device device : DeviceList) {
                if (device!=null&&device.getUid() != null && device.getUid().contains(uid)) {
                    return true;
                }
            }
        }

        if (BoxDeviceList != null && BoxDeviceList.size() > 0) {
            for (Device device : BoxDeviceList) {
                if (device!=null&&device.getUid() != null && device.getUid().contains(uid)) {
                    return true;
                }
            }
        }

        return false;
    }
    /**
     * Acts only on relay routers that have child devices. It looks up each child camera UID in
     * memory only and copies the first nonzero ptz to the router; if every child has ptz 0 or is
     * not loaded, the router's ptz is left unchanged.
     */
    public static void setRouterPtzFromCameras(Device router) {
        if (router != null) {
            if (DeviceUtil.isRelayRouter(router.deviceInfo.deviceType)) {
                ZjInfoBean zjInfo = router.zjInfo;
                if (zjInfo != null && zjInfo.getChild_devices() != null && !router.zjInfo.getChild_devices().isEmpty()) {
                    List<String> childCameraUidsList = SetupUtil.getChildCameraUidsList(router.zjInfo.getChild_devices());
                    Device device = null;
                    int ptzState;
                    for (String uid : childCameraUidsList) {
                        device = getDeviceFromDeviceList(uid);
                        if (device != null) {
                            ptzState = device.deviceInfo.ptz;
                            if (ptzState != 0) {
                                router.deviceInfo.ptz = ptzState;
                                LogUtils.iTag("permissionList", " setRouterPtzFromCameras ptz:" + router.deviceInfo.ptz+ ",router uid:"+router.getUid()+",router="+router);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Child cameras must already be in the in-memory lists, since the lookup used here does not
     * read the database.
     */
    public static void setRouterListsPtzState(){
        if (BoxDeviceList != null && !BoxDeviceList.isEmpty()){
            for (Device device : BoxDeviceList){
                if (device != null){
                    setRouterPtzFromCameras(device);
                }
            }
        }
    }
}
