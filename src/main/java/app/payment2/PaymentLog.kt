/*
 * Package-wide log tag, obtained once from the checkout library's LogUtil.
 */
package app.payment2

import com.adyen.checkout.core.log.LogUtil

val TAG: String = LogUtil.getTag()
