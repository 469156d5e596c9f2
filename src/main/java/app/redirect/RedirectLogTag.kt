/*
 * Holds one log tag, obtained once from LogUtil, for redirect code.
 */
package app.redirect

import logging.LogUtil

internal object RedirectLogTag {
    val TAG: String = LogUtil.getTag()
}
