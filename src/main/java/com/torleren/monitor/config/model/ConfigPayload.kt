/*
 * A CONFIG payload whose content carries config as a raw JSON string. That string is parsed into a
 * map only when config() or compare() is called.
 */
package com.torleren.monitor.config.model

import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.torleren.lpa.utils.parseType
import com.torleren.monitor.cardmanager.model.PayloadModel
import com.torleren.agent.PayloadType

class ConfigPayload(content: ConfigPayloadContent?) : PayloadModel(PayloadType.CONFIG.name) {

   @SerializedName("content")
   var content:ConfigPayloadContent? = content

   data class ConfigPayloadContent(

      @SerializedName("config")
      private val config:String?
   ) {

      /**
       * The string is parsed again on every call. Invalid JSON gives null.
       */
      fun config():Map<String, *>? = (config?.let { parseType(it, object : TypeToken<Map<String, *>>() {}.type) as Map<String, *>? })
      fun compare(other:ConfigPayloadContent?):Boolean{
         // If either side is null or fails to parse, the result is false, so two empty contents
         // never compare equal.
         other ?: return false
         val otherch = other?.config() ?: return false
         val config = this.config() ?: return false
         if(config.size!= otherch.size) return false

         config.forEach {
            if(!otherch.containsKey(it.key)) return false
            // Values are compared with equals, so nested maps and lists are compared by their
            // contents.
            if(it.value!= otherch[it.key]) return false
         }

         return true
      }

   }




}
