/*
 * Decodes a device buffer of back-to-back 32-byte GPS records into PetTrackLatlng points and logs
 * the decoded values. The private constructor leaves the static copyGpsListFromDevice as the
 * class's only entry point.
 */
package cn.sylato.device;

import cn.sylato.bean.PetTrackLatlng;

import com.blankj.utilcode.util.LogUtils;
import com.steelmate.androidbleadvertisesettings.AppCommonConvertUtils;

import java.util.ArrayList;

public class DeviceDataCoder {
    private DeviceDataCoder(){
    }
    /**
     * 从设备端获取的GPS记录, 每条32byte
     * private double latitude; // 维度 8 byte
     * private double longtitude; // 经度 8 byte
     * private long happenTimeSec; // GPS 发生时间 4 byte
     * private byte flag;   // 状态标识位 1 byte
     * private byte reserved[]; // 保留字段 11 byte
     */
    public static ArrayList<PetTrackLatlng> copyGpsListFromDevice(byte[] data, int start, int gpscnt){
        ArrayList<PetTrackLatlng> list = new ArrayList<>();
        // A null buffer or zero count gives an empty list. This check ignores start, so the loop
        // also stops at the first incomplete record: with start=4, gpscnt=2 and 64 bytes, the
        // second record at 36 has only 28 bytes, so one point is returned.
        if(data == null || gpscnt == 0 || data.length < gpscnt*32)
            return list;
        int pos =start;
        StringBuilder strBuilder=new StringBuilder();
        strBuilder.append("[");
        try{
            for(int index=0;index<gpscnt;index++){
                pos = start+32*index;
                if( (data.length-pos)<32){break;}
                byte[] latby=new byte[8];
                System.arraycopy(data  , pos, latby, 0, 8);
                double latitude=AppCommonConvertUtils.bytesToDoubleManual(latby);

                byte[] longby=new byte[8];
                System.arraycopy(data  , pos+8, longby, 0, 8);
                double longtitude=AppCommonConvertUtils.bytesToDoubleManual(longby);
                byte[] timeSecby=new byte[4];
                System.arraycopy(data  , pos+16, timeSecby, 0, 4);
                // The time bytes are read as unsigned, so a long keeps values at or above 2^31
                // positive.
                long timestamp=AppCommonConvertUtils.bytesToUnsignedInt(timeSecby,0);
                // Bytes 21 to 31 of each record are reserved and skipped.
                byte flag=(byte)data[pos+20];
                PetTrackLatlng trackLatlng = new PetTrackLatlng(latitude, longtitude, timestamp, flag);
                list.add(trackLatlng);
                strBuilder.append("{"+latitude+","+longtitude+","+timestamp+","+(int)flag+"},");
            }
            strBuilder.append("]");
            LogUtils.vTag("PetRecorder","copy GpsList From Device  :"+strBuilder.toString());
        }catch (Exception e){
            e.printStackTrace();
        }

        return list;
    }
}
