package cynelia.com.occasio.scream.localization

import android.annotation.TargetApi
import android.os.Build
import android.os.LocaleList
import cynelia.com.occasio.BaseOccasioApplication
import cynelia.com.occasio.io.types.PrimitiveWrapper
import cynelia.com.occasio.scream.localization.Localization.DeviceLocale.LocaleBundle
import cynelia.com.occasio.scream.localization.Localization.DeviceLocale.LocaleWrapper
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

object Localization {

	// Types ---------------------------------------------------------------------------------------

	@TargetApi(Build.VERSION_CODES.N)
	interface DeviceLocale {

		val country: String?
		val language: String

		class LocaleBundle(@JvmField val key: String) : DeviceLocale {

			override val country: String?
			override val language: String

			init {
				// "en-GB" gives language "en" and country "GB", and "en" gives a null country.
				// Only the first two pieces are kept, so "zh-Hant-TW" gets country "Hant".
				if (key.contains("-")) {
					val pieces = key.split('-')
					this.language = pieces[0]
					this.country = pieces[1]
				} else {
					this.language = key
					this.country = null
				}
			}
		}

		@TargetApi(Build.VERSION_CODES.N)
		class LocaleWrapper(locale: Locale) : DeviceLocale
		{
			// Locale.country is an empty string, not null, when no region is set.
			override val country: String? = locale.country
			override val language: String = locale.language
		}
	}

	// Methods -------------------------------------------------------------------------------------

	@JvmStatic
	fun getLocalisedPrimitive(jsonObject: JSONObject): PrimitiveWrapper<String>? =
		selectLocale(jsonObject.keysIterable()).let { key ->
			when { jsonObject.isNull(key) -> null
				else -> PrimitiveWrapper.String(jsonObject.getString(key))
			}
		}

	// ---

	@JvmStatic
	@Throws(JSONException::class)
	fun getLocalisedString(jsonObject: JSONObject, key: String): String {
		// A nested object is read as a locale-to-string map; otherwise the value is a plain
		// string. getString throws JSONException when the key is absent.
		val nestedJsonObject = jsonObject.optJSONObject(key)

		return if (nestedJsonObject != null) {
			nestedJsonObject.getString(selectLocale(nestedJsonObject.keysIterable()))
		} else jsonObject.getString(key)
	}

	@JvmStatic
	fun getResourcesLocale(): LocaleBundle {
		// The resource locale string is parsed with the same "-" rule as translation keys.
		return LocaleBundle(BaseOccasioApplication.context.getResourceLocale())
	}

	/**
	 * Each iterator() call starts a fresh keys() iterator. selectLocaleBestMatch relies on this,
	 * since it walks the keys once per device locale.
	 */
	private fun JSONObject.keysIterable(): Iterable<String> =
		object : Iterable<String> { override fun iterator() = this@keysIterable.keys() }

	@JvmStatic
	fun optLocalisedString(jsonObject: JSONObject, key: String): String? {
		val nestedJsonObject = jsonObject.optJSONObject(key)

		return if (nestedJsonObject != null) {

			val localeKey = selectLocale(nestedJsonObject.keysIterable())

			// Without this check, optString would turn a JSON null into the text "null".
			when { nestedJsonObject.isNull(localeKey) -> null
				else -> nestedJsonObject.optString(localeKey)
			}

		} else jsonObject.optString(key)
	}

	@TargetApi(Build.VERSION_CODES.N)
	private fun selectLocale(iterable: Iterable<String>): String? =
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			selectLocalePostNougat(iterable)
		} else {
			selectLocalePreNougat(iterable)
		}

	/**
	 * An empty map throws NoSuchElementException, because no key can be selected.
	 */
	fun <T> getLocalisedPrimitive(map: Map<String,  T>): T =
		map.getValue(selectLocale(map.keys) ?: throw NoSuchElementException("No locale"))

	/**
	 * Determines which locale is desired given a user's prioritized list of preferred locales,
	 * and a list of available translations.
	 *
	 * Android as of Nougat, or API 24, supports more than one "primary" locale on devices,
	 * so we cannot simply rely upon the default 'Locale.getDefault()' method call, as our users
	 * may have set Spanish as their primary (default locale a.k.a. Locale.getDefault()) but their
	 * secondary or tertiary locale may be English, which would mean that a Spanish translation
	 * should be used ahead of the English one.
	 *
	 * For each device locale in turn, a translation matching both language and country is
	 * preferred, then a translation matching the language without a country, then any other
	 * translation in the same language. This is due to spelling differences, as a few common
	 * examples:
	 *
	 * "English (Australia)" vs "English (United Kingdom)"
	 * "Spanish (Spain)" vs "Spanish (Latin America)"
	 * "French (France)" vs "French (Canada)"
	 *
	 * If no device locale matches, the first translation is used.
	 */
	@TargetApi(Build.VERSION_CODES.N)
	private fun selectLocaleBestMatch(list: List<DeviceLocale>, iterable: Iterable<String>): String? {
		// Device locales are tried in priority order, and the first one with any same-language
		// translation decides the result.
		for (system in list) {
			// Translation in the system language which names no country.
			var languageOnlyMatch: String? = null
			// First translation in the system language with a different country.
			var otherCountryMatch: String? = null

			for (translationKey in iterable) {

				val bundle = LocaleBundle(translationKey)

				if (bundle.language == system.language) {
					// First choice to select locale which matches the system exactly.
					if (bundle.country == system.country) {
						return translationKey
					}
					if (bundle.country.isNullOrEmpty()) {
						// A later language-only key overwrites an earlier one, so the last one
						// wins. A key like "en-" has an empty country and also lands here.
						languageOnlyMatch = translationKey
						continue
					}
					if (otherCountryMatch == null) {
						otherCountryMatch = translationKey
					}
				}
			}

			if (languageOnlyMatch != null) {
				return languageOnlyMatch
			}
			if (otherCountryMatch != null) {
				return otherCountryMatch
			}
			// Continue to next locale on system
		}

		// Falls back to the first key when nothing matches, or null when there are no keys.
		return iterable.firstOrNull()
	}

	@TargetApi(Build.VERSION_CODES.N)
	private fun selectLocalePostNougat(iterable: Iterable<String>) : String? {
		val list = LocaleList.getDefault()

		// The resource locale goes first, so it takes precedence over every device locale.
		val listOfDeviceAndResourceLocales = mutableListOf<DeviceLocale>()
			.also { resourceList ->
				resourceList.add(getResourcesLocale())

				for (i in 0 until list.size()) {
					val locale = list[i]
					resourceList.add(DeviceLocale.LocaleWrapper(locale))
				}
			}

		return selectLocaleBestMatch(listOfDeviceAndResourceLocales, iterable)
	}

	@TargetApi(Build.VERSION_CODES.N)
	private fun selectLocalePreNougat(iterable: Iterable<String>): String? {
		return selectLocaleBestMatch(
			arrayOf<DeviceLocale>(getResourcesLocale(), LocaleWrapper(Locale.getDefault())).toList(),
			iterable
		)
	}
}
