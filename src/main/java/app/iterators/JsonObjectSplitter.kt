package app.iterators

/**
 * Utility object to split strings into separate JSON objects.
 */
object JsonObjectSplitter {

    /**
     * Collapses runs of commas, so "},,,{" becomes "},{" before splitting.
     */
    private val multiCommaPattern = Regex(",{2,}")
    /**
     * Splits only where a comma sits directly between "}" and "{". Commas inside an object are
     * kept, and whitespace around such a comma prevents the split.
     */
    private val adjacentObjectPattern = Regex("(?<=\\}),(?=\\{)")

    /**
     * Splits [s] on commas between JSON objects.
     * This can handle strings where there are leading
     * or trailing commas, or repeated commas between objects.
     *
     * For example, this will split
     * ```json
     * {"a": "b"},,{},,
     * ```
     * into two JSON objects `{"a": "b"}` and `{}`
     * returning them as an [Iterator] of [String]
     */
    fun splitObjects(s: String): Iterator<String> = s.trimStart(',')
        .trimEnd(',')
        .replace(multiCommaPattern, ",")
        .split(adjacentObjectPattern)
        .iterator()
}
