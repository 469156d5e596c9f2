/*
 * Pairs a ResolverType category with an optional ResolveInfo; only the type is exposed.
 */
package app.redirect

import android.content.pm.ResolveInfo

internal class ResolverResult(private val type: ResolverType, private val resolveInfo: ResolveInfo?) {
    fun getType(): ResolverType = type

    enum class ResolverType {
        RESOLVER_ACTIVITY,
        DEFAULT_BROWSER,
        APPLICATION,
        UNKNOWN
    }
}
