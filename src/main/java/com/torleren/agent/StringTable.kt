package com.torleren.agent

/**
 * Fixed texts by number. Entry 8 is the prefix of a downloaded profile's ICCID in task results
 * ("PUSH_AC" + iccid); numbers without an entry give "".
 */
object StringTable {
    private val entries = mapOf(8 to "PUSH_AC")

    fun get(index: Int): String = entries[index] ?: ""
}
