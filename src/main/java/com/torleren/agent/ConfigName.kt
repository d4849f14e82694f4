package com.torleren.agent

/** Settings the server may change (AgentConfig.setConfig). */
enum class ConfigName {
    OTI_ENVIRONMENT_ADDR,
    LOG_FILE_SIZE,
    AGENT_LOG_LEVEL
}
