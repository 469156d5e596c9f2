/*
 * Holds one package-level log tag, read once from LogUtil.getTag().
 */
package payment.bacs

import log.LogUtil

val tag: String = LogUtil.getTag()
