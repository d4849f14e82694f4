package com.torleren.agent

/**
 * BER-TLV in hex text, as the card's ES10 commands and answers use it.
 */
internal object BerTlv {

    fun encode(tag: String, value: String): String {
        val len = value.length / 2
        val lenHex = when {
            len < 0x80 -> "%02X".format(len)
            len < 0x100 -> "81%02X".format(len)
            else -> "82%04X".format(len)
        }
        return tag + lenHex + value
    }

    /** The (tag, value) pairs at the top level of hex. */
    fun parse(hex: String): List<Pair<String, String>> {
        val out = mutableListOf<Pair<String, String>>()
        var i = 0
        while (i + 4 <= hex.length) {
            val tagStart = i
            var b = hex.substring(i, i + 2).toInt(16)
            i += 2
            if (b and 0x1F == 0x1F) {
                do {
                    b = hex.substring(i, i + 2).toInt(16)
                    i += 2
                } while (b and 0x80 != 0)
            }
            val tag = hex.substring(tagStart, i)
            var len = hex.substring(i, i + 2).toInt(16)
            i += 2
            if (len and 0x80 != 0) {
                val n = len and 0x7F
                len = hex.substring(i, i + n * 2).toInt(16)
                i += n * 2
            }
            if (i + len * 2 > hex.length) break
            out.add(tag to hex.substring(i, i + len * 2))
            i += len * 2
        }
        return out
    }

    fun find(hex: String, tag: String): String? = parse(hex).firstOrNull { it.first == tag }?.second

    fun utf8(text: String): String = text.toByteArray(Charsets.UTF_8).joinToString("") { "%02X".format(it) }

    /** ICCID digits as the card stores them: nibbles swapped, padded with F to 20 digits. */
    fun iccidToBcd(iccid: String): String =
        iccid.uppercase().padEnd(20, 'F').chunked(2).joinToString("") { it.reversed() }

    fun bcdToIccid(bcd: String): String =
        bcd.chunked(2).joinToString("") { it.reversed() }.trimEnd('F', 'f')
}
