/*
 * Turns a profile type string into an integer code by comparing it, in order, against StringTable
 * entries 1 to 16 and returning the index of the first match; any string that matches no entry
 * yields 12.
 */
package com.torleren.agent

object ProfileTypeMatcher {
    
    fun indexOfProfileType(profileType: String): Int {
        // Branches are tested top to bottom, so if two entries held the same text the lower index
        // would win, and an unknown type comes back exactly as if it had matched entry 12.
        return when (profileType) {
            StringTable.get(1) -> 1
            StringTable.get(2) -> 2
            StringTable.get(3) -> 3
            StringTable.get(4) -> 4
            StringTable.get(5) -> 5
            StringTable.get(6) -> 6
            StringTable.get(7) -> 7
            StringTable.get(8) -> 8
            StringTable.get(9) -> 9
            StringTable.get(10) -> 10
            StringTable.get(11) -> 11
            StringTable.get(12) -> 12
            StringTable.get(13) -> 13
            StringTable.get(14) -> 14
            StringTable.get(15) -> 15
            StringTable.get(16) -> 16
            else -> 12
        }
    }
}
