package com.torleren.agent

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * Marker type of the SDK's gson setup; adapter() writes it as an empty object and skips it on
 * reading.
 */
object ModelAdapters {
    fun adapter(): TypeAdapter<ModelAdapters> = object : TypeAdapter<ModelAdapters>() {
        override fun write(out: JsonWriter, value: ModelAdapters?) {
            out.beginObject().endObject()
        }

        override fun read(reader: JsonReader): ModelAdapters {
            reader.skipValue()
            return ModelAdapters
        }
    }
}
