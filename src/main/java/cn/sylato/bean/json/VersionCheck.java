/*
 * Describes an app-update check. The outer class collects the app name, version and language, plus
 * the OS name and version, through setters and offers no getters. The nested Resp exposes the
 * reply's newest version and release notes through getters only.
 */
package cn.sylato.bean.json;

/**
 * Body of the app-update check (app, its version and language, the OS), and the reply with the newest version.
 */
public class VersionCheck {
    private String app;
    private String app_version;
    private String app_lang;
    private String os;
    private String os_version;

    public void setApp(String app) {
        this.app = app;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setApp_lang(String app_lang) {
        this.app_lang = app_lang;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public static class Resp {
        private DataBean data;

        public DataBean getData() {
            return data;
        }

        public static class DataBean {
            /**
             * The newest version, kept as a string; nothing here parses or compares it.
             */
            private String new_version;
            private String release_info;

            public String getNew_version() {
                return new_version;
            }

            public String getRelease_info() {
                return release_info;
            }
        }
    }
}
