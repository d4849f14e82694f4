/*
 * Converts JSON to and from plain Kotlin values. read walks the token stream recursively, turning
 * arrays into lists, objects into insertion-ordered maps and JSON null into Unit. write first
 * turns every Unit back into null, descending into lists and map values, then hands the result to
 * Gson's adapter for Object.
 */
package com.torleren.agent

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Reads JSON into plain lists, maps, strings, numbers and booleans.
 */
class JsonObjectAdapter : TypeAdapter<Any>() {

    private val objectAdapter = Gson().getAdapter(Object::class.java) as TypeAdapter<Any>

    override fun read(reader: JsonReader?): Any? {
        reader ?: return null
        // Nested values recurse through read, so each branch consumes exactly one complete value
        // from the reader.
        val token = reader.peek() ?: return null

        return when(token) {
            JsonToken.BEGIN_ARRAY -> {
                val oldList: MutableList<Any?> = arrayListOf()
                reader.beginArray()
                while (reader.hasNext()) {
                    oldList.add(read(reader))
                }
                reader.endArray()
                oldList
            }

            JsonToken.BEGIN_OBJECT -> {
                val oldMap: MutableMap<String, Any?> = linkedMapOf<String, Any?>()
                reader.beginObject()
                while (reader.hasNext()) {
                    val name = reader.nextName()
                    oldMap[name] = read(reader)
                }
                reader.endObject()
                oldMap
            }

            JsonToken.STRING -> reader.nextString()

            JsonToken.NUMBER -> {
                // Every number is read as text and a Double first. For example, 5 gives Int 5,
                // 3000000000 gives Long, and 2.5 stays Double.
                val text = reader.nextString()
                // Besides the cases above, "1e3" has no Long form, parses to 1000.0 and becomes
                // Int 1000, while "1e20" exceeds Long.MAX_VALUE and stays Double.
                val number = text.toDouble()
                // Whole numbers become Int when they fit, else Long; other numbers stay Double
                if (number > Long.MAX_VALUE) {
                    number
                } else {
                    val long = text.toLongOrNull() ?: number.toLong()
                    if (number.compareTo(long.toDouble()) == 0) {
                        if (long >= Int.MIN_VALUE && long <= Int.MAX_VALUE) long.toInt() else long
                    } else {
                        number
                    }
                }
            }

            JsonToken.BOOLEAN -> reader.nextBoolean()

            // Returned as Unit, so a list or map built above holds Unit for each JSON null.
            JsonToken.NULL -> {
                reader.nextNull()
                Unit
            }

            else -> throw IllegalStateException()
        }
    }

    override fun write(out: JsonWriter?, value: Any?) {
        objectAdapter.write(out, unitToNull(value))
    }

    /**
     * Lists and maps are rebuilt with converted elements and values; map keys and every other
     * value pass through unchanged.
     */
    private fun unitToNull(value: Any?): Any? = when (value) {
        Unit -> null
        is List<*> -> value.map { unitToNull(it) }
        is Map<*, *> -> value.mapValues { unitToNull(it.value) }
        else -> value
    }

}
