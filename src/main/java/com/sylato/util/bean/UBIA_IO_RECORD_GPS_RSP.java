package com.sylato.util.bean;

import com.sylato.IOTC.Packet;

import java.util.ArrayList;
import java.util.List;

/**
 * One packet of a card recording's GPS track (header 12 bytes): channel (4, little-endian), packet
 * index, item count in this packet, total items of the track (2, little-endian), 4 reserved, then
 * the items of 24 bytes each. Items beyond the data's end are left out.
 */
public class UBIA_IO_RECORD_GPS_RSP {
    public static final int HEADER_SIZE = 12;

    private int channel;
    private byte index;
    private short total;
    private final List<UBIA_IO_RECORD_GPS_ITEM> items = new ArrayList<>();

    public UBIA_IO_RECORD_GPS_RSP(byte[] data) {
        if (data == null || data.length < HEADER_SIZE) {
            return;
        }
        channel = Packet.byteArrayToInt_Little(data, 0);
        index = data[4];
        int count = data[5] & 0xff;
        total = Packet.byteArrayToShort_Little(data, 6);
        for (int i = 0; i < count; i++) {
            int offset = HEADER_SIZE + i * UBIA_IO_RECORD_GPS_ITEM.SIZE;
            if (offset + UBIA_IO_RECORD_GPS_ITEM.SIZE > data.length) {
                break;
            }
            items.add(new UBIA_IO_RECORD_GPS_ITEM(data, offset));
        }
    }

    public byte getIndex() {
        return index;
    }

    public short getTotal() {
        return total;
    }

    public List<UBIA_IO_RECORD_GPS_ITEM> getItems() {
        return items;
    }

    @Override
    public String toString() {
        return "UBIA_IO_RECORD_GPS_RSP{channel=" + channel + ", index=" + index + ", total=" + total + ", items=" + items.size() + "}";
    }
}
