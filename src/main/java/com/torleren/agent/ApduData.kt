package com.torleren.agent

/**
 * The bytes of one APDU; toString gives them as uppercase hex.
 */
class ApduData private constructor(val bytes: ByteArray) {

    fun length(): Int = bytes.size

    fun byteAt(index: Int): Byte = bytes[index]

    fun sub(from: Int, to: Int): ApduData = ApduData(bytes.copyOfRange(from, to))

    override fun toString(): String = bytes.joinToString("") { "%02X".format(it) }

    class ApduBuilder {
        private val out = java.io.ByteArrayOutputStream()

        fun append(vararg values: Byte): ApduBuilder = apply { out.write(values) }

        fun appendData(data: ApduData): ApduBuilder = apply { out.write(data.bytes) }

        fun build(): ApduData = ApduData(out.toByteArray())
    }

    object ApduFactory {
        fun empty(): ApduData = ApduData(ByteArray(0))

        /** Hex text, two digits a byte, e.g. "00A40400". */
        fun of(hex: String): ApduData =
            ApduData(ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() })
    }
}
