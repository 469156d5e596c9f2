/*
 * Exposes a logging tag that TagUtil computes once, when the object initializes.
 */
package app.tag

import logging.TagUtil

object TagHolder {
    private val tag: String = TagUtil.getTag()
    val tag5: String
        get() = tag
}
