/*
 * Holds the request bodies and reply shapes for adding a family location and for listing the
 * account's locations. Both request types are inner, non-static classes, as are their Result and
 * Data replies, so each is created through an enclosing instance. An add request is filled through
 * setters, including a GeoInfo and a numeric lbs_code, and its reply yields the new location's id
 * and zone. A list request needs only the token, and its reply carries a code, a message and a
 * list of full location records.
 */
package cn.sylato.bean.json;

import java.util.List;

import cn.sylato.bean.GeoInfo;

/**
 * The family-location requests: add one (Family) and list them (FamilyList), with their replies.
 */
public class FamilyJsonBean {

    /** Body of the add-location request; its reply gives the new location's id and zone. */
    public class Family {
        private String token;
        /**
         * type and lbs_code are int, so an unset value is sent as 0 rather than left empty.
         */
        private int type;
        private String name;
        private String country_code;
        private String province;
        private String city;
        private String addr_1;
        private String zip_code;
        private int lbs_code;
        private GeoInfo geo_info;

        public void setToken(String token) {
            this.token = token;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * The one getter of the request, returning the name as set; no other request field can be
         * read back.
         */
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setCountry_code(String country_code) {
            this.country_code = country_code;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setCity(String city) {
            this.city = city;
        }

        /**
         * The field name, not the setter name, is the key, so setAddr1 still writes addr_1.
         */
        public void setAddr1(String addr1) {
            this.addr_1 = addr1;
        }

        public void setZip_code(String zip_code) {
            this.zip_code = zip_code;
        }

        public void setLbs_code(int lbs_code) {
            this.lbs_code = lbs_code;
        }

        public void setGeo_info(GeoInfo geo_info) {
            this.geo_info = geo_info;
        }

        public class Result {
            private Data data;

            public Data getData() {
                return data;
            }

            public class Data {
                private int location_id;
                /**
                 * Camel-case zoneId here, while the list reply uses zone_id; each field matches
                 * its own reply's key, so renaming either to match the other would stop it being
                 * filled.
                 */
                private int zoneId;

                public int getLocation_id() {
                    return location_id;
                }

                public int getZoneId() {
                    return zoneId;
                }
            }
        }
    }

    /** Body of the list-locations request. */
    public class FamilyList {
        private String token;

        public void setToken(String token) {
            this.token = token;
        }

        public class Result {
            /**
             * code and msg report the outcome next to data; data is null when the reply carries no
             * list.
             */
            private int code;
            private String msg;
            private List<Data> data;

            public int getCode() {
                return code;
            }

            public String getMsg() {
                return msg;
            }

            public List<Data> getData() {
                return data;
            }

            public class Data {
                private int id;
                private String name;
                private String country_code;
                private String province;
                private String city;
                private String addr_1;
                /**
                 * addr_2 exists only in the list reply; the add request has no field for it.
                 */
                private String addr_2;
                private String zip_code;
                private int zone_id;
                private int lbs_code;
                /**
                 * The same GeoInfo type as the add request, so a record read here can be handed to
                 * setGeo_info of a new Family.
                 */
                private GeoInfo geo_info;

                public int getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public String getCountry_code() {
                    return country_code;
                }

                public String getProvince() {
                    return province;
                }

                public String getCity() {
                    return city;
                }

                public String getAddr_1() {
                    return addr_1;
                }

                public String getAddr_2() {
                    return addr_2;
                }

                public String getZip_code() {
                    return zip_code;
                }

                public int getZone_id() {
                    return zone_id;
                }

                public int getLbs_code() {
                    return lbs_code;
                }

                public GeoInfo getGeo_info() {
                    return geo_info;
                }
            }
        }
    }
}
