/*
 * Checks Packet's byte helpers and IOTypeRespHelper's parsers against byte arrays built by hand.
 * Each test sets only the bytes the parser reads and leaves the rest zero. Each test then asserts
 * the parsed fields or the event the parser posts. The arrays are cut one step short of their
 * structure to show that short replies are dropped.
 */
package com.sylato.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sylato.IOTC.Packet;
import com.sylato.util.bean.UBIA_IO_SnapPicResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import cn.sylato.mv.data.busevent.PlayerEventSetPresetData;
import cn.sylato.mvvm.bus.RxBus;

/**
 * The camera's replies are read with the byte order and lengths of their structures: fields
 * little-endian, fixed offsets, and a reply shorter than its structure is not read.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolParsingTest {

    @Test
    public void fieldsAreReadInTheirByteOrder() {
        byte[] bytes = {0x78, 0x56, 0x34, 0x12};
        // Little-endian reads byte 0 as the lowest, so 78 56 34 12 gives 0x12345678; the
        // big-endian read gives the reverse.
        assertEquals(0x12345678, Packet.byteArrayToInt_Little(bytes, 0));
        assertEquals(0x78563412, Packet.byteArrayToInt_Big(bytes, 0));
        assertEquals((short) 0x5678, Packet.byteArrayToShort_Little(bytes, 0));
        // byteArrayToShort without a suffix reads big-endian: 0x78 is the high byte, giving
        // 0x7856.
        assertEquals((short) 0x7856, Packet.byteArrayToShort(bytes, 0));
        // The round trip of -2 shows that the sign survives all four bytes.
        assertEquals(-2, Packet.byteArrayToInt_Little(Packet.intToByteArray_Little(-2), 0));
    }

    @Test
    public void snapshotReplyIsReadFromItsHeaderAndName() {
        byte[] name = "snap_0001.jpg".getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[UBIA_IO_SnapPicResp.HEADER_SIZE + 20];
        data[0] = 2;                      // channel 2
        data[4] = 1;                      // protocol version
        data[6] = 20;                     // name field of 20 bytes, zero padded
        // Bytes 0x10 and 0x27, lowest first, make 0x2710, which is 10000.
        data[8] = 0x10; data[9] = 0x27;   // 10000 bytes
        // The four crc bytes are stored lowest first, so they read back as the int the assertion
        // names.
        data[12] = (byte) 0xef; data[13] = (byte) 0xbe; data[14] = (byte) 0xad; data[15] = (byte) 0xde;
        // The name starts right after the header and fills 13 of the 20 bytes; the zero padding
        // ends it.
        System.arraycopy(name, 0, data, UBIA_IO_SnapPicResp.HEADER_SIZE, name.length);

        UBIA_IO_SnapPicResp resp = IOTypeRespHelper.parseSnap8MpPicResp(data);
        assertEquals(2, resp.channel);
        assertEquals(10000, resp.filesize);
        assertEquals(0xdeadbeef, resp.crc);
        assertEquals("snap_0001.jpg", resp.filename);

        // This copy is 10 bytes short of the declared 20-byte name field, so the parser returns
        // null instead of reading past the end.
        byte[] cut = new byte[UBIA_IO_SnapPicResp.HEADER_SIZE + 10];
        System.arraycopy(data, 0, cut, 0, cut.length);
        assertNull(IOTypeRespHelper.parseSnap8MpPicResp(cut));
    }

    @Test
    public void presetsAreReadAtTheirOffsetsAndAShortReplyIsDropped() {
        // The default RxBus keeps sticky events between tests, so an old event is removed first;
        // otherwise the null check below could see it.
        RxBus.getDefault().removeStickyEvent(PlayerEventSetPresetData.class);
        // 383 bytes is one short of 384, so setPresetData posts no event.
        IOTypeRespHelper.setPresetData(new byte[383]);
        assertNull(RxBus.getDefault().getStickyEvent(PlayerEventSetPresetData.class));

        byte[] data = new byte[384];
        data[72] = 3;
        data[73] = 1;
        byte[] name = "Door".getBytes(StandardCharsets.UTF_8);
        // The name starts at offset 74, after the values set at 72 and 73. The test only checks
        // that the name reaches the JSON.
        System.arraycopy(name, 0, data, 74, name.length);
        IOTypeRespHelper.setPresetData(data);
        String json = RxBus.getDefault().getStickyEvent(PlayerEventSetPresetData.class).getJson();
        assertTrue(json, json.contains("Door"));
    }

    @Test
    public void petAndBagDetectionAreReadFromTheirOwnBits() {
        com.cysatec.Device camera = new com.cysatec.Device(org.robolectric.RuntimeEnvironment.getApplication(), "IVSCAM0001", "admin");
        byte[] data = new byte[304];
        data[48] = '~';
        data[291] = 4;                    // front detection types: pet only (bit 2)
        // This version is stored most significant byte first, unlike the little-endian fields
        // above.
        data[296] = 0x00; data[297] = 0x00; data[298] = 0x00; data[299] = 0x02;   // IVS version 2
        IOTypeRespHelper.onGetAdvancedSettings(camera, data, "IVSCAM0001");
        assertEquals(1, camera.advancedSettings.petDetect);
        assertEquals(0, camera.advancedSettings.bagDetect);

        // 8 is bit 3. Parsing the same camera again resets petDetect to 0, which shows that each
        // call writes both fields.
        data[291] = 8;                    // bag only (bit 3)
        IOTypeRespHelper.onGetAdvancedSettings(camera, data, "IVSCAM0001");
        assertEquals(0, camera.advancedSettings.petDetect);
        assertEquals(1, camera.advancedSettings.bagDetect);
    }
}
