/*
 * Decodes the ambient light reply: three fixed 3-byte mode records, then two counted byte lists
 * read one after another through the cursor at. Every read is bounded by the data's length, so
 * short or truncated data gives zeroed fields or shorter lists and never an exception.
 */
package com.sylato.util.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A pet camera's ambient light: supported, on (1), the single-colour, breathing and running modes
 * (3 bytes each: supported, selected, colour), then the colour count and colours, then the
 * running pattern count and patterns.
 */
public class UBIA_IO_GetAmbientLedListResp implements java.io.Serializable {
    public int isFunctionSupport;
    public int LedStatus;
    public UBIA_IO_AmbientLedGetSingleListInfo tSingleList;
    public UBIA_IO_AmbientLedGetBreathingListInfo tBreathingList;
    public UBIA_IO_AmbientLedGetRunningListInfo tRunningList;
    public List<UBIA_IO_AmbientLedColorTypeListInfo> tAmbientColorLedList = new ArrayList<>();
    public List<UBIA_IO_AmbientLedRunningTypeListInfo> tAmbientRunningLedList = new ArrayList<>();

    public UBIA_IO_GetAmbientLedListResp(byte[] data) {
        // The three mode records are built before the length check, at offsets 2, 5 and 8; each
        // checks its own three bytes and stays zeroed when they are missing.
        tSingleList = new UBIA_IO_AmbientLedGetSingleListInfo(data, 2);
        tBreathingList = new UBIA_IO_AmbientLedGetBreathingListInfo(data, 5);
        tRunningList = new UBIA_IO_AmbientLedGetRunningListInfo(data, 8);
        if (data == null || data.length < 12) {
            return;
        }
        isFunctionSupport = data[0];
        LedStatus = data[1];
        // Byte 11 is the colour count, right after the mode records (2 + 3 × 3 = 11).
        int at = 11;
        int colors = data[at++] & 0xff;
        // Stops at the data's end, so a count of 5 with only 3 colour bytes left gives 3 entries.
        for (int i = 0; i < colors && at < data.length; i++) {
            tAmbientColorLedList.add(new UBIA_IO_AmbientLedColorTypeListInfo(data[at++]));
        }
        // When the colour list reaches the data's end, the pattern count is absent and the pattern
        // list stays empty.
        if (at < data.length) {
            int types = data[at++] & 0xff;
            for (int i = 0; i < types && at < data.length; i++) {
                tAmbientRunningLedList.add(new UBIA_IO_AmbientLedRunningTypeListInfo(data[at++]));
            }
        }
    }

    @Override
    public String toString() {
        return "UBIA_IO_GetAmbientLedListResp{isFunctionSupport=" + isFunctionSupport + ", LedStatus=" + LedStatus
                + ", colors=" + tAmbientColorLedList.size() + ", runningTypes=" + tAmbientRunningLedList.size() + "}";
    }
}
