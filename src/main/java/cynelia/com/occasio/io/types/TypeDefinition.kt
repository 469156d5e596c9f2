/*
 * Turns a JSON type description into a set of variants and uses them to convert incoming values,
 * either a JavaScriptValue or JSON data, into Type.Any values. The constructor reads a "union"
 * array, or treats the whole object as one variant when there is none. Each entry is matched by
 * trying the variant parsers in a fixed order until one does not throw JSONException. Collection,
 * structure, closure and object variants build child TypeDefinitions recursively. Loading tries
 * the variants in turn and returns the first result that does not throw, so a variant rejects a
 * value by throwing.
 */
package cynelia.com.occasio.io.types

import cynelia.com.occasio.BaseOccasioApplication
import cynelia.com.occasio.io.types.any.Struct
import cynelia.com.occasio.io.types.data.individual.Enumeration
import cynelia.com.occasio.javascript.JavaScriptValue
import cynelia.com.occasio.logging.Logger
import cynelia.com.occasio.scream.schema.Record
import cynelia.com.occasio.scream.schema.collections.StaticGenericCollection
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Equality, hashing and toString come from the source JSON, so definitions parsed from equal JSON
 * compare equal; the breadcrumb in loadFromJavaScriptValue uses toString to show that JSON.
 */
internal data class TypeDefinition(
    private val json: JSONObject
) {
    /**
     * As a Set, equal variants (for example "null" listed twice) collapse into one; toSet keeps
     * insertion order, so loading tries variants in union order.
     */
    private val variants: Set<Variant>

    init {
        val parsed = mutableSetOf<Variant>()
        try {
            // getJSONArray throws JSONException when "union" is absent or not an array, which
            // sends control to the single-variant branch. An empty union array yields no variants,
            // and every later load then throws.
            val union = json.getJSONArray("union")
            for (i in 0 until union.length()) {
                parsed.add(parseVariant(union[i]))
            }
        } catch (e: JSONException) {
            // Not a union, but still need to parse what we have as a single variant
            parsed.add(parseVariant(json))
        }
        variants = parsed.toSet()
    }

    /**
     * Order decides ties: {"enum":"a","dataType":"b"} becomes an EnumVariant. {"dataType":"b"}
     * fails getString("enum") and is then taken by DataTypeVariant. A nested definition that
     * cannot be decoded throws DecodeToConcreteTypeException, not JSONException, so it ends the
     * chain instead of falling through to later parsers.
     */
    private fun parseVariant(json: Any) = when(json) {
        is String -> NullVariant.parseString(json)
        is JSONObject -> try {
            EnumVariant.parse(json)
        } catch(e: JSONException) {
            try {
                DataTypeVariant.parse(json)
            } catch (e: JSONException) {
                try {
                    CollectionVariant.parse(json)
                } catch (e: JSONException) {
                    try {
                        StructureVariant.parse(json)
                    } catch (e: JSONException) {
                        try {
                            ClosureVariant.parse(json)
                        } catch (e: JSONException) {
                            try {
                                EntityVariant.parse(json)
                            } catch (e: JSONException) {
                                try {
                                    ObjectVariant.parse(json)
                                } catch (e: JSONException) {
                                    throw DecodeToConcreteTypeException("Can't Decode JSON: $json")
                                }
                            }
                        }
                    }
                }
            }
        }
        else -> throw DecodeToConcreteTypeException("Can't Decode Any: $json")
    }

    /**
     * Returns the first variant result that does not throw; null is a valid result, for example
     * from NullVariant. Because forEach is inline, the return inside the lambda leaves this
     * function directly.
     */
    fun loadFromJavaScriptValue(input: JavaScriptValue): Type.Any<*>? {
        variants.forEach {
            try {
                return it.loadFromJavaScriptValue(input)
            } catch (e: Exception) { }
        }

        // Reached only when every variant threw, since all exceptions are swallowed above.
        Logger.leaveBreadcrumb(
            "Unable to load value from JavaScriptValue into Type Definition",
            mapOf(
                "TypeDefinition" to this.toString(),
                "InputIsUndefined" to input.isUndefined().toString()
            )
        )
        Logger.logError("Unable to load value from JavaScriptValue into Type Definition")
        throw LoadValueFromJavaScriptValueException("Unable to load Occasio Value from JavaScriptValue")
    }

    /**
     * Same first-match rule as loadFromJavaScriptValue, but a total failure is not logged; the
     * thrown message contains the input.
     */
    fun loadFromJson(input: Any?): Type.Any<*>? {
        variants.forEach {
            try {
                return it.loadFromJson(input)
            } catch (e: Exception) { }
        }
        throw LoadValueFromJSONException("Unable to load Occasio Value from JSON input: $input")
    }

    class DecodeToConcreteTypeException(msg: String): Exception(msg)
    class LoadValueFromJSONException(msg: String): Exception(msg)
    class LoadValueFromJavaScriptValueException(msg: String): Exception(msg)

    /**
     * Contract for every variant: return a value, possibly null, when the input fits, and throw
     * otherwise so the next variant is tried.
     */
    private sealed class Variant {
        abstract fun loadFromJavaScriptValue(input: JavaScriptValue): Type.Any<*>?
        abstract fun loadFromJson(input: Any?): Type.Any<*>?
    }

    // The null variant, declared as the string "null" in a union array
    private object NullVariant: Variant() {
        /**
         * Only the exact string "null" is accepted; any other string in a union is undecodable.
         */
        fun parseString(jsonArrayEntry: String): NullVariant {
            if (jsonArrayEntry == "null") {
                return this
            }
            throw DecodeToConcreteTypeException("Can't Decode String: $jsonArrayEntry")
        }
        override fun loadFromJavaScriptValue(input: JavaScriptValue): Type.Any<*>? {
            // Only an undefined value maps to null; anything else rejects this variant.
            if (input.isUndefined()) return null
            throw Exception()
        }
        override fun loadFromJson(input: Any?): Type.Any<*>? {
            // JSONObject.NULL equals null as well
            if (input == null || input.equals(null)) {
                return null
            }
            throw Exception()
        }
    }

    private data class EnumVariant(
        val enumeration: String
    ): Variant() {
        /**
         * Accepts only a string exactly equal to the declared text, and produces an Enumeration of
         * that text.
         */
        override fun loadFromJavaScriptValue(input: JavaScriptValue): Type.Any<*>? {
            if (input.isString()) {
                if (input.toString() == enumeration) {
                    return Enumeration(enumeration)
                }
            }
            throw Exception()
        }
        override fun loadFromJson(input: Any?) = when(input) {
            is String -> {
                if (input == enumeration) {
                    Enumeration(enumeration)
                } else {
                    throw Exception()
                }
            }
            else -> throw Exception()
        }
        /**
         * Named companion, called as EnumVariant.parse; a missing "enum" key throws JSONException,
         * which makes parseVariant try the next parser.
         */
        companion object Parser {
            fun parse(json: JSONObject): EnumVariant {
                val enumeration = json.getString("enum")
                return EnumVariant(enumeration)
            }
        }
    }

    private data class DataTypeVariant(
        val dataType: String
    ): Variant() {
        override fun loadFromJavaScriptValue(input: JavaScriptValue): Type.Any<*>? {
            // The dataType name selects a creator from TypeRegistry; anything that creator throws
            // rejects this variant.
            return TypeRegistry.dataCreator(dataType).withJavaScriptValue(input)
        }
        override fun loadFromJson(input: Any?): Type.Any<*>? {
            // Raw JSON input is first wrapped by PrimitiveWrapper before the registry creator
            // converts it.
            return TypeRegistry.dataCreator(dataType).withPrimitive(PrimitiveWrapper.fromObject(input)) as Type.Any<*>
        }
        companion object Parser {
            fun parse(json: JSONObject): DataTypeVariant {
                val dataType = json.getString("dataType")
                return DataTypeVariant(dataType)
            }
        }
    }

    private data class CollectionVariant(
        val collection: TypeDefinition
    ): Variant() {
        override fun loadFromJavaScriptValue(input: JavaScriptValue): Type.Any<*>? {
            if (input.isArray()) {
                // Each element is loaded with the element definition; one failing element throws
                // out of the whole collection variant.
                val result = input.asArray()?.map {
                    collection.loadFromJavaScriptValue(it)
                }
                // The cast to List<Nothing> is unchecked; generics are erased, so no element type
                // is checked at runtime.
                return StaticGenericCollection<Nothing>(result as List<Nothing>)
            }
            throw Exception()
        }
        override fun loadFromJson(input: Any?) = when (input) {
            is JSONArray -> {
                // JSONArray is not a Kotlin Collection, so it is walked by index; the next branch
                // handles plain collections.
                StaticGenericCollection<Nothing>(
                    (0 until input.length()).map { collection.loadFromJson(input.get(it)) } as List<Nothing>
                )
            }
            is Collection<*> -> {
                StaticGenericCollection<Nothing>(
                    input.map { collection.loadFromJson(it) } as List<Nothing>
                )
            }
            else -> throw Exception()
        }
        companion object Parser {
            fun parse(json: JSONObject): Variant {
                val collectionJson = json.getJSONObject("collection")
                val collection = TypeDefinition(collectionJson)
                return CollectionVariant(collection)
            }
        }
    }

    private data class StructureVariant(
        val structure: Map<String, TypeDefinition>
    ): Variant() {
        override fun loadFromJavaScriptValue(input: JavaScriptValue): Type.Any<*>? {
            if (input.canRetrieveProperties()) {
                // Only declared keys are read; extra properties on the input are ignored. A
                // missing property is passed to the field definition, so a field whose variants
                // include null can accept an undefined property.
                val result = structure.entries.associate { (key, value) ->
                    key to value.loadFromJavaScriptValue(input.getProperty(key))
                }
                return Struct(result)
            }
            throw Exception()
        }
        override fun loadFromJson(input: Any?) = when(input) {
            is JSONObject -> {
                // JSONObject.get throws JSONException for a missing key, so in JSON a nullable
                // field must still be present, for example as null, or the whole struct is
                // rejected.
                Struct(structure.entries.associate {
                    (key, value) -> key to value.loadFromJson(input.get(key))
                })
            }
            else -> throw Exception()
        }
        companion object Parser {
            fun parse(json: JSONObject): Variant {
                // Entries keep declaration order; a repeated name overwrites the earlier entry's
                // definition.
                val structure = json.getJSONArray("structure")
                val result = mutableMapOf<String, TypeDefinition>()
                for (i in 0 until structure.length()) {
                    val structureEntry = structure.getJSONObject(i)
                    val entryName = structureEntry.getString("name")
                    val entryTypeDefinition = structureEntry.getJSONObject("type")
                    // Each field type is parsed eagerly, so a bad nested type fails this whole
                    // definition at construction.
                    result[entryName] = TypeDefinition(entryTypeDefinition)
                }
                return StructureVariant(result)
            }
        }
    }

    private data class ClosureVariant(
        val inputs: List<TypeDefinition>,
        val output: TypeDefinition
    ): Variant() {
        /**
         * Closures are parsed but never loaded, so a union containing one succeeds only through
         * its other variants.
         */
        override fun loadFromJavaScriptValue(input: JavaScriptValue): Type.Any<*>? {
            throw Exception()
        }
        override fun loadFromJson(input: Any?): Type.Any<*>? {
            throw Exception()
        }
        companion object Parser {
            fun parse(json: JSONObject): Variant {
                // Parsing still requires "closure" with both "inputs" and "output"; a missing key
                // falls through to the entity parser.
                val closure = json.getJSONObject("closure")
                val inputs = closure.getJSONArray("inputs")
                val output = closure.getJSONObject("output")
                val outputTypeDefinition = TypeDefinition(output)
                val inputTypeDefinitions = mutableListOf<TypeDefinition>()
                for (i in 0 until inputs.length()) {
                    val input = inputs.getJSONObject(i)
                    val inputDefinition = TypeDefinition(input)
                    inputTypeDefinitions.add(inputDefinition)
                }
                return ClosureVariant(inputTypeDefinitions.toList(), outputTypeDefinition)
            }
        }
    }

    private data class EntityVariant(
        val entity: String
    ): Variant() {
        override fun loadFromJavaScriptValue(input: JavaScriptValue): Type.Any<*>? {
            // The value is first built as a Record, then its entity is compared with the schema
            // entity looked up by name; a mismatch rejects the variant.
            val record = Record.CREATOR.withJavaScriptValue(input)
            val entity = BaseOccasioApplication.schema.getEntity(entity)
            if (record.entity == entity) {
                return record
            }
            throw Exception()
        }
        /**
         * Entities are never loaded from JSON.
         */
        override fun loadFromJson(input: Any?): Type.Any<*>? {
            throw Exception()
        }
        companion object Parser {
            fun parse(json: JSONObject): EntityVariant {
                val entity = json.getString("entity")
                return EntityVariant(entity)
            }
        }
    }

    private data class ObjectVariant(
        val type: String,
        val custom: Map<String, TypeDefinition>
    ): Variant() {
        /**
         * Object variants are parsed but never loaded from either source.
         */
        override fun loadFromJavaScriptValue(input: JavaScriptValue): Type.Any<*>? {
            throw Exception()
        }
        override fun loadFromJson(input: Any?): Type.Any<*>? {
            throw Exception()
        }
        companion object Parser {
            fun parse(json: JSONObject): Variant {
                val obj = json.getJSONObject("object")
                val type = obj.getString("type")
                // "custom" is required even when it has no entries; without it parsing fails and,
                // as the last parser, ends in DecodeToConcreteTypeException.
                val custom = obj.getJSONArray("custom")
                val result = mutableMapOf<String, TypeDefinition>()
                for (i in 0 until custom.length()) {
                    val customEntry = custom.getJSONObject(i)
                    val entryName = customEntry.getString("name")
                    val entryTypeDefinition = customEntry.getJSONObject("type")
                    result[entryName] = TypeDefinition(entryTypeDefinition)
                }
                return ObjectVariant(type, result)
            }
        }
    }
}
