package app.iterators

/**
 * Utility object to split strings into separate JSON objects.
 */
object JsonObjectSplitter {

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
    fun splitObjects(s: String): Iterator<String> = splitTopLevel(s.trimStart(',')
        .trimEnd(','))
        .iterator()

    private fun splitTopLevel(s: String): List<String> {
        val parts = mutableListOf<String>()
        var depth = 0
        var inString = false
        var escaped = false
        var start = 0
        for (i in s.indices) {
            val c = s[i]
            if (inString) {
                if (escaped) escaped = false
                else if (c == '\\') escaped = true
                else if (c == '"') inString = false
            } else when (c) {
                '"' -> inString = true
                '{', '[' -> depth++
                '}', ']' -> depth--
                ',' -> if (depth == 0) {
                    if (i > start) parts.add(s.substring(start, i))
                    start = i + 1
                }
            }
        }
        if (s.length > start || parts.isEmpty()) parts.add(s.substring(start))
        return parts
    }
}
