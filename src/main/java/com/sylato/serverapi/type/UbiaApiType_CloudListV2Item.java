/*
 * One cloud list entry, the element type of the cloud list V2 reply's items list. Nested types
 * hold AI detection results, a photo position, related events, the user's bird tags and the video
 * summary text. AiResult pairs a list of animal matches with a single bird match, and both carry
 * the same four fields. Every object and boxed field may be null when unset.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_CloudListV2Item implements Serializable {
    public AiResult ai_result;
    public String bucket;
    public Integer cloud;
    public Integer cp;
    public String end_point;
    /**
     * Boxed Long, so it is null when unset, unlike the primitive confidence values in the nested
     * result types.
     */
    public Long et_utc;
    public List<String> extra_flag;
    public String hd_img_url;
    public String img;
    public String img_url;
    public Boolean is_lifetime_free_today_cloud;
    public String itemid;
    public PhotoPosition photo_position;
    public List<RelateEventsItem> relate_events;
    public Integer status;
    public String uid;
    public UserTag user_tag;
    public VideoInfo video_info;

    public static class AiResult implements Serializable {
        public List<AnimalsItem> animals;
        public BirdType bird_type;

        public static class AnimalsItem implements Serializable {
            /**
             * Primitive double, so a missing confidence reads as 0.0, not null; confidence_level
             * is kept as a separate string.
             */
            public double confidence;
            public String confidence_level;
            public String name;
            public String wiki_url;
        }

        public static class BirdType implements Serializable {
            public double confidence;
            public String confidence_level;
            public String name;
            public String wiki_url;
        }
    }

    /** Where a pet tracker's picture was taken (GPS, as text). */
    public static class PhotoPosition implements Serializable {
        /**
         * Latitude and longitude are strings, so they need parsing before any numeric use.
         */
        public String latitude;
        public String longitude;
    }

    public static class RelateEventsItem implements Serializable {
        public String e;
        public String t;
        public String type;
    }

    public static class UserTag implements Serializable {
        public List<BirdTagsItem> bird_tags;

        public static class BirdTagsItem implements Serializable {
            public String content;
        }
    }

    public static class VideoInfo implements Serializable {
        public String llm_summary;
        public String llm_title;
    }
}
