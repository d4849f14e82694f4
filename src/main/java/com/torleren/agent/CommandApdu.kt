/*
 * Holds a command APDU's CLA, INS, P1 and P2 bytes, an optional data field and an Le byte. The
 * getters widen each byte to an unsigned 0–255 value. Parser builds an instance from raw ApduData
 * by telling the short-form length cases apart. toString serializes the command back as header,
 * then Lc and data when data is present, then Le.
 */
package com.torleren.agent

import com.torleren.monitor.util.LogUtil

/**
 * GP Command Apdu implementation
 */
class CommandApdu private constructor(
    private val cla: Byte,
    private val ins: Byte,
    private val p1: Byte,
    private val p2: Byte,
    data: ApduData = ApduData.ApduFactory.empty(),
    private val le: Byte = 0
) {
    val data: ApduData = data

    fun getCla(): Int {
        // The mask makes the byte unsigned, so CLA byte 0x80 (-128) reads as 128.
        return cla.toInt() and 0xFF
    }

    fun getIns(): Int {
        return ins.toInt() and 0xFF
    }

    val dataLength: Int
        get() = data.bytes.size

    fun getLe(): Int {
        return le.toInt() and 0xFF
    }

    fun getChannel(): Int {
        // Keeps only the low four bits of CLA, so CLA 0x81 gives channel 1.
        return 0x0F and cla.toInt()
    }

    fun getP1(): Int {
        return p1.toInt() and 0xFF
    }

    fun getP2(): Int {
        return p2.toInt() and 0xFF
    }

    override fun toString(): String {
        val builder : ApduData.ApduBuilder = ApduData.ApduBuilder()
        builder.append(cla, ins, p1, p2)

        val dataBytes = this.data.bytes
        // Lc is written only when data is present, but Le is always appended, so a header-only
        // command serializes with a trailing 00.
        if (dataBytes.size != 0) {
            builder.append(dataBytes.size.toByte())
            builder.appendData(this.data)
        }
        builder.append(le)
        return builder.build().toString()
    }


    object Parser {
        fun parse(apdu: ApduData, maxChannel: Int): CommandApdu? {
            apdu.run {
                val apduLength = length()
                // length must be at least 4 and maxChannel must be in [0, 15]
                if (apduLength < 4 || maxChannel < 0 || maxChannel > 15) {
                    return null
                }
                val cla = byteAt(0)
                val ins = byteAt(1)
                val p1 = byteAt(2)
                val p2 = byteAt(3)
                if (apduLength == 4) {
                    return CommandApdu(cla, ins, p1, p2)
                }
                // P3 is read unsigned; it is used as Le when the total length is 5 and as Lc
                // otherwise. For example, length 8 with P3 = 3 means data at bytes 5–7, and length
                // 9 adds Le at byte 8.
                val p3 = byteAt(4).toInt() and 0xFF
                if (apduLength == 5) {
                    return CommandApdu(cla, ins, p1, p2, ApduData.ApduFactory.empty(), byteAt(4))
                }
                if (apduLength == 5 + p3) {
                    return CommandApdu(cla, ins, p1, p2, sub(5, 5 + p3))
                }
                if (apduLength == 6 + p3) {
                    return CommandApdu(cla, ins, p1, p2, sub(5, 5 + p3), byteAt(5 + p3))
                }
                // Any length that matches none of the cases yields null.
                LogUtil.e("CommandApdu", "Of command apdu failed, the apdu is $apdu")
                return null
            }
        }
    }
}
