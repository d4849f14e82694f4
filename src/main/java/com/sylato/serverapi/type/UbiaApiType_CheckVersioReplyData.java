package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_CheckVersioReplyData implements Serializable {

    public static class Data implements Serializable {
        public Result result;

        public static class Result implements Serializable {
            public F4G f_4G;
            public UbiaApiType_VersionResultItem host;
            public Wifi wifi;

            public static class F4G implements Serializable {
                public String dsc;
                public Long file_size;
                public Long file_type;
                public String filename;
                public boolean is_newer_verison;
                public String md5;
                public String version;
            }

            public static class Wifi implements Serializable {
                public String dsc;
                public Long file_size;
                public Long file_type;
                public String filename;
                public boolean is_newer_verison;
                public String md5;
                public String version;
            }
        }
    }
}
