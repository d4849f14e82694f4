package cn.sylato.bean.json;

/**
 * Body of the ip2region request (the caller's language, the third-party lookup URL if one was
 * followed, and what it returned), and its reply: the country the address is in.
 */
public class RegionJsonBean {
    private String lang;
    private String url;
    private String content;

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public static class Resp {
        private Data data;

        public Data getData() {
            return data;
        }

        public static class Data {
            private String country_code;
            private String region_name;
            private String third_party_url;

            public String getCountry_code() {
                return country_code;
            }

            public String getRegion_name() {
                return region_name;
            }

            public String getThird_party_url() {
                return third_party_url;
            }
        }
    }
}
