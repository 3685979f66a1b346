/*
 * Wraps a map of JSON values as key-value targeting, and reads and writes it exactly as a plain
 * JSON object.
 */
package com.dalvovel.net.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * Key-value targeting, sent as a JSON object.
 */
@Serializable(with = TrekJsonObject.Serializer::class)
class TrekJsonObject(content: Map<String, JsonElement> = emptyMap()) : Map<String, JsonElement> by content {

    object Serializer : KSerializer<TrekJsonObject> {
        /**
         * Reusing JsonObject's descriptor and serializer means the default empty map is written as
         * {}, and any JSON object decodes back into a wrapper.
         */
        override val descriptor = JsonObject.serializer().descriptor

        override fun serialize(encoder: Encoder, value: TrekJsonObject) =
            encoder.encodeSerializableValue(JsonObject.serializer(), JsonObject(value))

        override fun deserialize(decoder: Decoder) =
            TrekJsonObject(decoder.decodeSerializableValue(JsonObject.serializer()))
    }
}
