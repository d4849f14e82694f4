/*
 * Holds the agent's process-wide settings: three validated entries in a lazily built map keyed by
 * ConfigName, plus fixed fields for transport type, enabled flag and port. Readers such as
 * getAgentLogLevel and getLogFileSizeBytes look up an entry and convert its current value.
 * setConfig is the only path here that changes an entry: it checks name, type and validator before
 * persisting through ConfigStore.
 */
package com.torleren.agent

import android.content.Context
import com.torleren.monitor.util.LogUtil
import com.torleren.monitor.util.log.LogLevel
import java.util.LinkedHashMap

/**
 * This singleton is used to store all config values.
 */
object AgentConfig {
    /**
     * Built on first access. mapOf with several pairs keeps insertion order, so getAllConfigs
     * lists entries in this order. The log file size entry accepts only Int values from 1 to 10.
     */
    private val configs = lazy {
        mapOf(
            Pair(
                ConfigName.OTI_ENVIRONMENT_ADDR, ConfigEntry<String>(
                    ProductTestItems.check_otiaddr, "config.vendor.example", "",
                )
            ),
            Pair(
                ConfigName.LOG_FILE_SIZE, ConfigEntry<Int>(
                    { it is Int && it >= 1 && it <= 10 }, 3, "",
                )
            ),
            Pair(
                ConfigName.AGENT_LOG_LEVEL, ConfigEntry<String>(
                    ProductTestItems.check_loglevel, LogLevel.LOG_INFO.name, "",
                )
            ),
        )
    }

    private var transportType = TransportType.MQTT
    private var enabled = true

    private var port = 443

    /** Seconds between the agent's periodic checks. */
    val workerInterval = 60

    /**
     * Keys are the enum constant names and values are the entries' current values, not their
     * defaults.
     */
    fun getAllConfigs(): LinkedHashMap<String, Any?> {
        return LinkedHashMap<String, Any?>().apply {
            configs.value.forEach {
                this[it.key.name] = it.value.getValue()
            }
        }
    }

    fun getAgentLogLevel(): String {
        return (configs.value[ConfigName.AGENT_LOG_LEVEL]?.getValue()).toString()
    }

    /**
     * Treats the stored count as megabytes, so the default 3 gives 3 * 1024 * 1024 = 3145728
     * bytes.
     */
    fun getLogFileSizeBytes(): Long {
        return ((configs.value[ConfigName.LOG_FILE_SIZE]?.getValue() as Int).toLong() * 1024 * 1024)
    }

    fun getOtiAddress(): String {
        return (configs.value[ConfigName.OTI_ENVIRONMENT_ADDR]?.getValue()).toString()
    }

    fun getPort(): Int {
        return port
    }

    fun getTransportType(): TransportType {
        return transportType
    }

    fun isEnabled(): Boolean {
        return enabled
    }

    /**
     * Compares against the same string used as the entry's default, so this is true only after
     * setConfig has stored a different address.
     */
    fun isCustomOtiAddress(): Boolean {
        return getOtiAddress() != "config.vendor.example"
    }

    fun isPullRequestMode(): Boolean {
        return transportType == TransportType.PULL_REQUEST
    }

    fun isValidLogLevel(el: String?): Boolean {
        return isLogLevelName(el)
    }

    fun isPercentValid(value: Int): Boolean {
        return value in 0..100
    }

    /**
     * The name is uppercased first, so "log_file_size" finds LOG_FILE_SIZE, and unknown names log
     * and return false. The value's class must equal the default's class exactly, so the Int entry
     * rejects a Long 5 before its validator runs. The value is saved only after the entry accepts
     * it.
     */
    fun setConfig(context: Context, configName: String, value: Any?): Boolean {
        val cn: ConfigName? = runCatching {
            ConfigName.valueOf(configName.uppercase())
        }.onFailure {
            LogUtil.e("ConfigInfo", "ConfigName.valueOf failed: ", it)
        }.getOrNull()
        cn ?: return false
        val ce = configs.value[cn] ?: return false
        val type = ce.getDefaultValue()!!::class.java
        value ?: return false
        if (value::class.java != type) {
            LogUtil.w("Config", "Data type does not match!")
            return false
        }
        if (!ce.trySetValue(value)) {
            LogUtil.w("Config", "Data invalid, config failed!")
            return false
        }
        ConfigStore.getInstance(context).saveConfig(configName, value)
        return true
    }

    fun isLogLevelName(name: String?): Boolean {
        return name == LogLevel.LOG_ALL.name
                || name == LogLevel.LOG_DBG.name
                || name == LogLevel.LOG_ERR.name
                || name == LogLevel.LOG_INFO.name
                || name == LogLevel.LOG_TRACE.name
                || name == LogLevel.LOG_NONE.name
                || name == LogLevel.LOG_WARN.name
    }
}
