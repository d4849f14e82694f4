/*
 * Declares, as nested static classes, the path Result, Data, AppConfigBean that Gson follows to
 * the login reply's app_config object. Result and Data hold no fields of their own and serve only
 * to place AppConfigBean. The three service beans share the key and secret shape but remain
 * separate types.
 */
package cn.sylato.bean.json;

/**
 * The login reply's parts that are read through Gson: the app_config object with the access
 * keys of the AI, cloud storage and Tencent cloud services.
 */
public class LoginJsonBean {

    public static class Result {

        public static class Data {

            /** app_config: {"ai":{...}, "cloud":{...}, "tencent_cloud":{...}}. */
            public static class AppConfigBean {
                /**
                 * Each of ai, cloud and tencent_cloud is null when the reply lacks that object, so
                 * callers must check it before reading key or secret.
                 */
                private AiBean ai;
                private CloudBean cloud;
                private TxBean tencent_cloud;

                public AiBean getAi() {
                    return ai;
                }

                public CloudBean getCloud() {
                    return cloud;
                }

                public TxBean getTencent_cloud() {
                    return tencent_cloud;
                }

                public static class AiBean {
                    private String key;
                    private String secret;

                    public String getKey() {
                        return key;
                    }

                    public String getSecret() {
                        return secret;
                    }
                }

                public static class CloudBean {
                    private String key;
                    private String secret;

                    public String getKey() {
                        return key;
                    }

                    public String getSecret() {
                        return secret;
                    }
                }

                /**
                 * TxBean is filled from the tencent_cloud key, since the field name, not the class
                 * name, sets the key.
                 */
                public static class TxBean {
                    private String key;
                    private String secret;

                    public String getKey() {
                        return key;
                    }

                    public String getSecret() {
                        return secret;
                    }
                }
            }
        }
    }
}
