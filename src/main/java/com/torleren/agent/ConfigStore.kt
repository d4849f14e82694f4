/*
 * Writes setting values to the private agent_config preferences file; there is one instance per
 * process, built from the first context given.
 */
package com.torleren.agent

import android.content.Context

/** Keeps accepted AgentConfig values in the app's preferences. */
class ConfigStore private constructor(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("agent_config", Context.MODE_PRIVATE)

    fun saveConfig(name: String, value: Any) {
        prefs.edit().apply {
            // Int, Long and Boolean keep their type; anything else, a Float included, is saved as
            // its toString text.
            when (value) {
                is Int -> putInt(name, value)
                is Long -> putLong(name, value)
                is Boolean -> putBoolean(name, value)
                else -> putString(name, value.toString())
            }
        }.apply()
    }

    companion object : SingletonFactory<ConfigStore, Context>(::ConfigStore)
}
