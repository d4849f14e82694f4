package cn.sylato.bean.json;

import java.io.Serializable;
import java.util.List;

/**
 * The region codes the server knows (kept in the cache after the first load): per country its
 * hex country index and region code, and its divisions (provinces, states) with their codes and
 * English and Chinese names.
 */
public class LocalCodeInfo implements Serializable {
    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean implements Serializable {
        private String country_code_hex;
        private int lbs_code;
        private List<DivisionsBean> divisions;

        public String getCountry_code_hex() {
            return country_code_hex;
        }

        public int getLbs_code() {
            return lbs_code;
        }

        public List<DivisionsBean> getDivisions() {
            return divisions;
        }

        public static class DivisionsBean implements Serializable {
            private int lbs_code;
            private String name_en;
            private String name_zh;

            public int getLbs_code() {
                return lbs_code;
            }

            public String getName_en() {
                return name_en;
            }

            public String getName_zh() {
                return name_zh;
            }
        }
    }
}
