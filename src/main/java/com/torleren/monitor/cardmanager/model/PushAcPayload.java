/*
 * Models the PUSH_AC command that Gson reads from the server's JSON. Its nested classes follow the
 * JSON nesting: the payload holds a transaction id and Content, Content holds the enable flag and
 * a list of activation entries, and each entry holds its codes, priority, package name and APN
 * list. Fields absent from the JSON keep Java defaults: null for objects and lists, false for
 * enable, 0 for priority.
 */
package com.torleren.monitor.cardmanager.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * PUSH_AC command from the server: the activation codes to download, and whether the best one
 * (lowest priority number) is to be enabled afterwards.
 * {"type":"PUSH_AC","tran_id":"..","content":{"enable":true,"ac_infos":[{"ac":"..","cc":"..",
 * "priority":1,"pkg_name":"..","apn_infos":[{"apn":"..","mccmnc":".."}]}]}}
 */
public class PushAcPayload extends PayloadModel {
    @SerializedName("tran_id")
    private String tranId;
    @SerializedName("content")
    private Content content;

    public PushAcPayload() {
        // The no-argument constructor lets Gson create the object with type already set to PUSH_AC
        // before it fills in the fields from JSON.
        super("PUSH_AC");
    }

    public String getTranId() {
        return tranId;
    }

    public Content getContent() {
        return content;
    }

    public static class Content {
        @SerializedName("enable")
        private boolean enable;
        @SerializedName("ac_infos")
        private List<AcInfoModel> acInfos;

        public boolean getEnable() {
            return enable;
        }

        /**
         * Null, not empty, when the JSON has no ac_infos.
         */
        public List<AcInfoModel> getAcInfos() {
            return acInfos;
        }
    }

    public static class AcInfoModel {
        @SerializedName("ac")
        private String ac;
        @SerializedName("cc")
        private String cc;
        /**
         * A missing priority reads as 0, which ranks ahead of any positive priority.
         */
        @SerializedName("priority")
        private int priority;
        @SerializedName("pkg_name")
        private String pkgName;
        @SerializedName("apn_infos")
        private List<ApnInfo> apnInfos;

        public String getAc() {
            return ac;
        }

        /**
         * Never null: an absent cc comes back as an empty string.
         */
        public String ccOrEmpty() {
            return cc == null ? "" : cc;
        }

        public int getPriority() {
            return priority;
        }

        public String getPkgName() {
            return pkgName;
        }

        public List<ApnInfo> getApnInfos() {
            return apnInfos;
        }
    }

    /** The APN to use with a downloaded profile on the network mccmnc. */
    public static class ApnInfo {
        @SerializedName("apn")
        private String apn;
        @SerializedName("mccmnc")
        private String mccmnc;

        public String getApn() {
            return apn;
        }

        public String getMccmnc() {
            return mccmnc;
        }
    }
}
