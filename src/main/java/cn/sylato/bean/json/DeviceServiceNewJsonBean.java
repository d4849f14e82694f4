/*
 * Holds the device-service list reply as plain data. getItems gives one ItemsBean per device, each
 * with a uid, a name and a ServicesBean, and the ServicesBean holds one bean per service, each
 * reached by its own getter. All the nested classes are static, so each can be created without an
 * enclosing instance. Apart from ItemsBean.setName, every method only returns a field, and any
 * service that was never set stays null.
 */
package cn.sylato.bean.json;

import java.util.List;

/**
 * The value-added services of devices (the device-service list reply): for each device its
 * cloud storage (V1 "Ucloud" and V2 "CloudV2"), Alexa, and bird and animal detection, each
 * with status (0 not activated, 1 active, 2 expired) and its dates ("yyyy-MM-dd ...").
 */
public class DeviceServiceNewJsonBean {
    /**
     * Returns the stored list itself; it is null until it is filled.
     */
    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean {
        /**
         * Has a getter only, so it can be given a value only inside ItemsBean or by reflection.
         */
        private String uid;
        private String name;
        /**
         * Null when it is unset, so callers check it before reading any service from it.
         */
        private ServicesBean services;

        public String getUid() {
            return uid;
        }

        /** The device's name, set by the offline page before it opens a plan page. */
        public void setName(String name) {
            this.name = name;
        }

        public ServicesBean getServices() {
            return services;
        }

        public static class ServicesBean {
            /**
             * These field names start with capital letters and are kept exactly as written; the
             * getters are getUcloud, getCloudV2 and so on.
             */
            private UcloudBean Ucloud;
            private UcloudBeanV2 CloudV2;
            private AlexaBean Alexa;
            private BirdDetectionBean BirdDetection;
            private AnimalDetectionBean AnimalDetection;

            public UcloudBean getUcloud() {
                return Ucloud;
            }

            public UcloudBeanV2 getCloudV2() {
                return CloudV2;
            }

            public AlexaBean getAlexa() {
                return Alexa;
            }

            public BirdDetectionBean getBirdDetection() {
                return BirdDetection;
            }

            public AnimalDetectionBean getAnimalDetection() {
                return AnimalDetection;
            }

            /** Cloud storage, first version, with its automatic renewals. */
            public static class UcloudBean {
                /**
                 * Because the int default is 0, an unset status reads as 0, which is "not
                 * activated" by the class comment above.
                 */
                private int status;
                private String service_ident;
                private String service_start;
                private String service_end;
                /**
                 * Null until it is filled; the getter returns this same list, not a copy.
                 */
                private List<AutoSubscribeBean> auto_subscribe;

                public int getStatus() {
                    return status;
                }

                public String getService_ident() {
                    return service_ident;
                }

                public String getService_start() {
                    return service_start;
                }

                public String getService_end() {
                    return service_end;
                }

                public List<AutoSubscribeBean> getAuto_subscribe() {
                    return auto_subscribe;
                }

                /** A renewal subscription and its state (e.g. "3_..." once cancelled). */
                public static class AutoSubscribeBean {
                    private String state;

                    public String getState() {
                        return state;
                    }
                }
            }

            /** Cloud storage with AI, plan by service_ident (Lite, Basic, Standard, Premium). */
            public static class UcloudBeanV2 {
                private int status;
                private String service_ident;
                private String service_end;
                /**
                 * Reads false when unset, the boolean default.
                 */
                private boolean has_trial;

                public int getStatus() {
                    return status;
                }

                public String getService_ident() {
                    return service_ident;
                }

                public String getService_end() {
                    return service_end;
                }

                public boolean isHas_trial() {
                    return has_trial;
                }
            }

            /**
             * Uses the same status codes as the cloud storage beans, but it has no service_ident
             * field.
             */
            public static class AlexaBean {
                private int status;
                private String service_start;
                private String service_end;

                public int getStatus() {
                    return status;
                }

                public String getService_start() {
                    return service_start;
                }

                public String getService_end() {
                    return service_end;
                }
            }

            /**
             * Has no status field, unlike the cloud and Alexa beans, so its state comes only from
             * these dates and flags.
             */
            public static class BirdDetectionBean {
                private String service_start;
                private boolean is_lifetime_free_bird;
                private boolean is_prepaid;

                public String getService_start() {
                    return service_start;
                }

                public boolean isIs_lifetime_free_bird() {
                    return is_lifetime_free_bird;
                }

                public boolean isIs_prepaid() {
                    return is_prepaid;
                }
            }

            public static class AnimalDetectionBean {
                /**
                 * The same field name as in BirdDetectionBean, used here in the animal detection
                 * bean.
                 */
                private boolean is_lifetime_free_bird;
                private boolean is_prepaid;

                public boolean isIs_lifetime_free_bird() {
                    return is_lifetime_free_bird;
                }

                public boolean isIs_prepaid() {
                    return is_prepaid;
                }
            }
        }
    }
}
