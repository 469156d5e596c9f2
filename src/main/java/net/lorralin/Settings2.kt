package net.lorralin

/**
 * Setting values keyed by id, with a bit field tracking which ids are set.
 */
class Settings2 {

    /** Bit field of the ids that are set. */
    private var values = 0
    private val settingValues = IntArray(10)

    /**
     * Returns the value stored at [index].
     */
    operator fun get(index: Int) = settingValues[index]

    /**
     * Unset ids fall back to defaults: -1 here, 65535 for id 7, Int.MAX_VALUE for id 4.
     */
    val headerTableSize get() = if (0 != values and (1 shl 1)) settingValues[1] else -1

    val flowControlWindow get() = if (0 != values and (1 shl 7)) settingValues[7] else 65535

    val initialWindowSize get() = if (0 != values and (1 shl 4)) settingValues[4] else Int.MAX_VALUE

    fun getMaxFrameSize(defaultValue: Int) = if (0 != values and (1 shl 5)) settingValues[5] else defaultValue

    fun isSet(index: Int) = 0 != values and (1 shl index)

    fun merge(other: Settings2) {
        for (i in 0..9) {
            if (other.isSet(i)) set(i, other[i])
        }
    }

    operator fun set(index: Int, value: Int): Settings2 {
        // Out-of-range ids are ignored, and the bit field stays unchanged.
        if (index < 0 || index >= settingValues.size) {
            return this
        }
        values = values or (1 shl index)
        settingValues[index] = value
        return this
    }

    /**
     * Counts set ids; e.g. setting ids 1 and 4 gives 2.
     */
    fun size() = Integer.bitCount(values)

    companion object
}
