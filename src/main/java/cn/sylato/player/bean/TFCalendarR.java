package cn.sylato.player.bean;

import com.sylato.IOTC.Packet;

/**
 * The camera's answer to the record-calendar request (IO control 259): which days of the asked
 * month have recordings on the TF card. The answer is a little-endian int, the number of bitmap
 * bytes, followed by those bytes; day 1 is the highest bit of the first byte.
 */
public class TFCalendarR {
    public final int bytes;
    public final byte[] dataBitMap;

    public TFCalendarR(byte[] data) {
        int count = data != null && data.length >= 4 ? Packet.byteArrayToInt_Little(data, 0) : 0;
        count = Math.max(0, Math.min(count, data == null ? 0 : data.length - 4));
        bytes = count;
        dataBitMap = new byte[count];
        if (count > 0) {
            System.arraycopy(data, 4, dataBitMap, 0, count);
        }
    }
}
