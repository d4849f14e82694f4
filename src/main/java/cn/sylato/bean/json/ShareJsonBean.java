package cn.sylato.bean.json;

import java.util.List;

/**
 * The device-sharing requests and their replies: share a device (Share), read or change one
 * share's permissions (ShareDeviceUser, ShareDeviceInfo) and list the permissions a share can
 * grant (SharePermission).
 */
public class ShareJsonBean {

    /** Body of the request that shares a device with an account, in a role with permissions. */
    public class Share {
        private String token;
        private String device_uid;
        private String account;
        private String user_id;
        private String login_id;
        private String login_pwd;
        private String role_name;
        private String permissions;

        public void setToken(String token) {
            this.token = token;
        }

        public void setDevice_uid(String device_uid) {
            this.device_uid = device_uid;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public void setLogin_id(String login_id) {
            this.login_id = login_id;
        }

        public void setLogin_pwd(String login_pwd) {
            this.login_pwd = login_pwd;
        }

        public void setRole_name(String role_name) {
            this.role_name = role_name;
        }

        public void setPermissions(String permissions) {
            this.permissions = permissions;
        }
    }

    /** Body of the requests about one share (by id): its users, or new permissions for it. */
    public class ShareDeviceUser {
        private String token;
        private int id;
        private String device_uid;
        private String permissions;

        public void setToken(String token) {
            this.token = token;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setDevice_uid(String device_uid) {
            this.device_uid = device_uid;
        }

        public void setPermissions(String permissions) {
            this.permissions = permissions;
        }

        /** The accounts a device is shared with. */
        public class Result {
            private String msg;
            private List<Data> data;

            public String getMsg() {
                return msg;
            }

            public List<Data> getData() {
                return data;
            }

            public class Data {
                private int id;
                private String device_uid;
                private String to_user_account;
                private String to_user_name;
                private String to_uuid;
                private String create_at;
                private String permissions;

                public int getId() {
                    return id;
                }

                public String getTo_uuid() {
                    return to_uuid;
                }

                public String getPermissions() {
                    return permissions;
                }

                public String getDevice_uid() {
                    return device_uid;
                }

                public String getTo_user_account() {
                    return to_user_account;
                }

                public String getTo_user_name() {
                    return to_user_name;
                }

                public String getCreate_at() {
                    return create_at;
                }
            }
        }
    }

    /** Reply of the share-info request: the share's permissions. */
    public class ShareDeviceInfo {
        private Data data;

        public Data getData() {
            return data;
        }

        public class Data {
            private String permissions;

            public String getPermissions() {
                return permissions;
            }
        }
    }

    /** Body of the request for the permissions a share can grant. */
    public class SharePermission {
        private String token;

        public void setToken(String token) {
            this.token = token;
        }

        public class Result {
            private int code;
            private List<Data> data;

            public int getCode() {
                return code;
            }

            public List<Data> getData() {
                return data;
            }

            /** A permission: its id and name. */
            public class Data {
                private int id;
                private String name;

                public int getId() {
                    return id;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public String getName() {
                    return name;
                }
            }
        }
    }
}
