/*
 * Maps numeric log levels from -1 to 6 to enum constants and their tags, with detail rising from
 * errors at 1 to everything at 6.
 */
package com.torleren.monitor.util.log

enum class LogLevel(val level: Int, val tag: String) {
    LOG_UNKNOW(-1,  "UNKNOWN"),
    LOG_NONE(0,     "N"),
    LOG_ERR(1,      "E"),
    LOG_WARN(2,     "W"),
    LOG_INFO(3,     "I"),
    LOG_DBG(4,      "D"),
    LOG_TRACE(5,    "T"),
    LOG_ALL(6,      "A");

    fun code(): Int = level

    companion object{
        // 根据 level 获取 LogLevel
        fun levelOf(level: Int): LogLevel {
            // Any number outside 0 to 6, -1 included, reaches the else branch and gives
            // LOG_UNKNOW; levelOf(3) gives LOG_INFO and levelOf(9) gives LOG_UNKNOW.
            return when (level) {
                LOG_ALL.level   -> LOG_ALL
                LOG_TRACE.level -> LOG_TRACE
                LOG_DBG.level   -> LOG_DBG
                LOG_INFO.level  -> LOG_INFO
                LOG_WARN.level  -> LOG_WARN
                LOG_ERR.level   -> LOG_ERR
                LOG_NONE.level  -> LOG_NONE
                else            -> LOG_UNKNOW
            }
        }
        // 根据 level 获取 tag
        fun tag(level: Int): String {
            // Same lookup returning only the tag: tag(2) gives "W" and tag(9) gives "UNKNOWN".
            return when(level) {
                LOG_ALL.level -> LOG_ALL.tag
                LOG_TRACE.level -> LOG_TRACE.tag
                LOG_DBG.level -> LOG_DBG.tag
                LOG_INFO.level -> LOG_INFO.tag
                LOG_WARN.level -> LOG_WARN.tag
                LOG_ERR.level -> LOG_ERR.tag
                LOG_NONE.level -> LOG_NONE.tag
                else -> LOG_UNKNOW.tag
            }
        }

    }
}
