/*
 * Models the friend endpoints with one outer class that is both request body and friend-list
 * reply: the caller sets token, page, id, action or email as the call needs, then reads msg and
 * data from the parsed reply. The reply's data holds a CountBean for paging and a list of Friend
 * entries. Each Friend lists the devices shared with or by that friend as ShareDevices, which may
 * in turn list ShareZjDevice children. Result is a separate reply type for the friend actions and
 * the e-mail lookup; its data holds the matching users.
 */
package cn.sylato.bean.json;

import java.util.List;

/**
 * Body of the friend requests (list a page, answer a request, look up users by e-mail)
 * and the friend-list reply: {"code":0,"msg":"","data":{"count":{"page":1,"pages":3},"list":[...]}}.
 */
public class FriendJsonBean {
    // request
    private String token;
    /**
     * page is sent as a String although CountBean reports page and pages as int, so a number read
     * from a reply must be turned into text before it is set here.
     */
    private String page;
    private int id;
    private String action;
    private String email;
    // reply
    private String msg;
    /**
     * Reply side only: nothing in this class sets msg or data; they are filled when a reply is
     * parsed into this type.
     */
    private DataBean data;

    public void setToken(String token) {
        this.token = token;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Distinct from Result.DataBean below; both share a simple name, so code outside must qualify
     * which one it means.
     */
    public static class DataBean {
        private CountBean count;
        private List<Friend> list;

        public CountBean getCount() {
            return count;
        }

        public List<Friend> getList() {
            return list;
        }
    }

    /** The page of this reply and the number of pages. */
    public static class CountBean {
        private int page;
        private int pages;

        /**
         * In the sample reply page is 1 and pages is 3, so two more pages remain after that one.
         */
        public int getPage() {
            return page;
        }

        public int getPages() {
            return pages;
        }
    }

    /** A friend (or a candidate, friend_uid "0") and the devices shared with or by them. */
    public class Friend {
        /**
         * Friend is an inner, non-static class, so new instances need an enclosing FriendJsonBean;
         * its setters for uid, account and name let a caller build or change an entry outside of
         * parsing.
         */
        private int id;
        private String uuid;
        private String friend_uid;
        private String friend_account;
        private String friend_user_name;
        private List<ShareDevices> share_devices;

        public int getId() {
            return id;
        }

        public String getUuid() {
            return uuid;
        }

        public String getFriend_uid() {
            return friend_uid;
        }

        public void setFriend_uid(String friend_uid) {
            this.friend_uid = friend_uid;
        }

        public String getFriend_account() {
            return friend_account;
        }

        public void setFriend_account(String friend_account) {
            this.friend_account = friend_account;
        }

        public String getFriend_user_name() {
            return friend_user_name;
        }

        public void setFriend_user_name(String friend_user_name) {
            this.friend_user_name = friend_user_name;
        }

        public List<ShareDevices> getShare_devices() {
            return share_devices;
        }
    }

    /**
     * A device share: is_orig 1 when the user shared it out; status 0 while waiting for an answer.
     * A relay router lists its cameras in zj_children_devices.
     */
    public static class ShareDevices {
        private int id;
        private String uuid;
        private String device_uid;
        private String name;
        /**
         * is_orig and status are plain ints and read 0 when the reply omits them, the same value
         * the class comment gives a pending share.
         */
        private int is_orig;
        private int status;
        /**
         * Public as well as reachable through its getter, and without a setter, so code may
         * replace the list by direct assignment; it is null when the reply has no children key.
         */
        public List<ShareZjDevice> zj_children_devices;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getDevice_uid() {
            return device_uid;
        }

        public void setDevice_uid(String device_uid) {
            this.device_uid = device_uid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getIs_orig() {
            return is_orig;
        }

        public void setIs_orig(int is_orig) {
            this.is_orig = is_orig;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public List<ShareZjDevice> getZj_children_devices() {
            return zj_children_devices;
        }
    }

    /** A camera of a shared relay router. */
    public static class ShareZjDevice {
        private String device_uid;
        private String name;

        public String getDevice_uid() {
            return device_uid;
        }

        public String getName() {
            return name;
        }
    }

    /** Reply of the friend actions and of the user lookup by e-mail. */
    public static class Result {
        /**
         * code and msg give the outcome of an action; data carries users for the e-mail lookup and
         * may be null for other actions.
         */
        private int code;
        private String msg;
        private DataBean data;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public DataBean getData() {
            return data;
        }

        public static class DataBean {
            private List<UsersBean> users;

            public List<UsersBean> getUsers() {
                return users;
            }

            /**
             * Each user found carries only an account and a name.
             */
            public static class UsersBean {
                private String account;
                private String name;

                public String getAccount() {
                    return account;
                }

                public String getName() {
                    return name;
                }
            }
        }
    }
}
