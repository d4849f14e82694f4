package com.torleren.agent

/** Validators of AgentConfig entries. */
object ProductTestItems {
    /** A host name or address, optionally with ":port": not blank, no spaces. */
    val check_otiaddr: (Any?) -> Boolean = { it is String && it.isNotBlank() && it.none(Char::isWhitespace) }

    val check_loglevel: (Any?) -> Boolean = { AgentConfig.isLogLevelName(it as? String) }
}
