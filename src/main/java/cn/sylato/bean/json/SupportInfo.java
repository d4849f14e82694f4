/*
 * Serves a support-contact lookup in both directions. The outer class holds the query fields,
 * which are written only through setters and have no getters. Resp and its nested beans hold the
 * reply, which is read only through getters. Product-specific contacts and the default contacts
 * share one shape: a comment, an e-mail address and a mobile number.
 */
package cn.sylato.bean.json;

import java.util.List;

/**
 * Body of the query for customer-support contacts (the app, the language and the devices
 * concerned), and its reply: contacts per device product, and the default ones.
 */
public class SupportInfo {
    private String app;
    private String lang;
    /**
     * Device identifiers the query covers, so one query can ask about several devices. The setter
     * keeps the caller's list object itself, so later changes to that list show in the body.
     */
    private List<String> uid;

    public void setApp(String app) {
        this.app = app;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setUid(List<String> uid) {
        this.uid = uid;
    }

    public static class Resp {
        private DataBean data;

        public DataBean getData() {
            return data;
        }

        public static class DataBean {
            /**
             * One contact entry per device product. The getter returns the field as it is, so it
             * is null when the reply leaves the key out.
             */
            private List<DeviceProductsBean> device_products;
            private DefaultSupportInfoBean default_support_info;

            public List<DeviceProductsBean> getDevice_products() {
                return device_products;
            }

            public DefaultSupportInfoBean getDefault_support_info() {
                return default_support_info;
            }

            public static class DeviceProductsBean {
                private String comment;
                private String email;
                private String mobile;

                public String getComment() {
                    return comment;
                }

                public String getEmail() {
                    return email;
                }

                public String getMobile() {
                    return mobile;
                }
            }

            /**
             * It has the same three fields as DeviceProductsBean but is a separate type, so
             * neither can be passed where the other is expected.
             */
            public static class DefaultSupportInfoBean {
                private String comment;
                private String email;
                private String mobile;

                public String getComment() {
                    return comment;
                }

                public String getEmail() {
                    return email;
                }

                public String getMobile() {
                    return mobile;
                }
            }
        }
    }
}
