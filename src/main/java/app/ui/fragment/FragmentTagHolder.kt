package app.ui.fragment

import app.util.TagSource

/**
 * Holds the tag obtained from [TagSource].
 */
object FragmentTagHolder {
    /**
     * Read once, on first access to this object, and never refreshed.
     */
    val tag: String = TagSource.getTag()
}
