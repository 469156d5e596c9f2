package cynelia.com.occasio.scream.localization;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import cynelia.com.occasio.BaseOccasioApplication;
import cynelia.com.occasio.i_2;
import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.logging.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Localisation
{
	/**
	 * Return all the locales for which localised data exists
	 */
	private static List<LocaleBundle> getAvailableLocales(final JSONObject jObj)
	{
		final List<LocaleBundle> availableLocales = new ArrayList<>();

		for (final Iterator<String> nameItr = jObj.keys(); nameItr.hasNext(); )
		{
			availableLocales.add(new LocaleBundle(nameItr.next()));
		}

		return availableLocales;
	}

	public static PrimitiveWrapper getLocalisedPrimitive(final JSONObject jObj)
	{
		final String key = Localisation.getResourcesLocale().getKey();

		try
		{
			// A key mapped to JSON null counts as missing and falls through to the fallback.
			if (jObj.has(key) && !jObj.isNull(key))
			{
				return new PrimitiveWrapper.String(jObj.getString(key));
			}

			Logger.printExceptionToConsole("Localisation", new Resources.NotFoundException(
				"Unable to get value for key: " + key));

			final LocaleBundle fallbackLocale = selectFallbackLocale(jObj);
			if (fallbackLocale == null)
			{
				return null;
			}
			final String fallbackKey = fallbackLocale.getKey();
			if (jObj.has(fallbackKey))
			{
				if (!jObj.isNull(fallbackKey))
					return new PrimitiveWrapper.String(jObj.getString(fallbackKey));
			}
			return null;
		}
		catch (final Throwable e)
		{
			// JSONException from getString escapes here undeclared and unwrapped.
			throw rethrow(e);
		}
	}

	/**
	 * The specified json field will be a localised object. This utility method obtains the value for the specified
	 * field pertaining to the current locale.
	 * @throws JSONException
	 */
	public static String getLocalisedString(final JSONObject jObj, final String jsonKey) throws JSONException
	{
		final JSONObject localisedObject = jObj.optJSONObject(jsonKey);
		if (localisedObject != null)
		{
			// Throws JSONException when the current locale's key is absent; no fallback is tried.
			return localisedObject.getString(Localisation.getResourcesLocale().getKey());
		}
		else
		{
			return jObj.getString(jsonKey);
		}
	}

	/**
	 * Return the current locale defined by the application's resources
	 */
	public static LocaleBundle getResourcesLocale()
	{
		final Context context = BaseOccasioApplication.getContext();
		return new LocaleBundle(
			context.getResources().getString(i_2.locale));
	}

	/**
	 * Return the localised attribute with the specified fieldname. If the field is a localised object, its value for
	 * the current locale is used, otherwise the global field with the specified fieldname. If the value does not
	 * exist, return the empty string.
	 */
	public static String optLocalisedString(final JSONObject jObj, final String fieldname)
	{
		final JSONObject localisedObject = jObj.optJSONObject(fieldname);
		if (localisedObject != null)
		{
			// Gives "" when the current locale's key is absent.
			return localisedObject.optString(Localisation.getResourcesLocale().getKey());
		}
		else
		{
			return jObj.optString(fieldname);
		}
	}

	/**
	 * If the locale defined in the application's resources is not available, it is necessary to determine which locale
	 * is to be used.
	 */
	private static LocaleBundle selectFallbackLocale(final JSONObject jObj)
	{
		final List<LocaleBundle> availableLocales = getAvailableLocales(jObj);

		final LocaleBundle localeBundle = selectFallbackLocaleLocaleDevice(availableLocales);
		if (localeBundle != null)
		{
			return localeBundle;
		}

		//If nothing can be found use the first one
		return (availableLocales.isEmpty()) ? null : availableLocales.get(0);
	}

	private interface DeviceLocale
	{
		String getCountry();
		String getLanguage();

		class LocaleWrapper implements DeviceLocale
		{
			private final Locale locale;

			public LocaleWrapper(final Locale currentLocale)
			{
				locale = currentLocale;
			}

			@Override
			public String getCountry()
			{
				return locale.getCountry();
			}

			@Override
			public String getLanguage()
			{
				return locale.getLanguage();
			}

		}

	}

	private static LocaleBundle selectFallbackLocaleBestMatch(final DeviceLocale deviceLocale,
		final List<LocaleBundle> availableLocales)
	{
		//Go through all the available locales
		LocaleBundle fallbackLocale = null;
		LocaleBundle partialMatch = null;
		// The first same-language entry whose country equals the device's wins at once. Otherwise
		// a same-language entry without a country wins, the last such one if several exist.
		// Otherwise the first same-language entry with another country is used. For device en-GB
		// and keys fr, en-US, en, the result is en.
		for (final LocaleBundle availableLocale : availableLocales)
		{
			//Check if language is the same
			if (availableLocale.getLanguage().equals(deviceLocale.getLanguage()))
			{
				//Check if country is the same
				final String availableCountry = availableLocale.getCountry();
				// Locale.getCountry returns "" rather than null, so a country-less device locale
				// never hits this branch; it falls to the empty-country or partial branch.
				if (availableCountry != null && availableCountry.equals(deviceLocale.getCountry()))
				{
					fallbackLocale = availableLocale;

					// This is a perfect match
					break;
				}
				else if (availableCountry == null || availableCountry.isEmpty())
				{
					//Found a locale with the same language and without a country
					fallbackLocale = availableLocale;
				}
				else if (partialMatch == null)
				{
					partialMatch = availableLocale;
				}
			}

		}
		//partial match is last hope
		if (fallbackLocale == null)
		{
			fallbackLocale = partialMatch;
		}

		return fallbackLocale;
	}

	@TargetApi(24)
	private static LocaleBundle selectFallbackLocaleDevicePostNougat(final List<LocaleBundle> availableLocales)
	{
		final LocaleList locales = LocaleList.getDefault();
		// Preferences are tried in order, and the first one with any match wins. A partial match
		// on the first preference beats an exact match on the second.
		for (int index = 0; index < locales.size(); index++)
		{
			final Locale currentLocale = locales.get(index);
			final LocaleBundle fallbackLocale =
				selectFallbackLocaleBestMatch(new DeviceLocale.LocaleWrapper(currentLocale), availableLocales);
			if (fallbackLocale != null)
			{
				return fallbackLocale;
			}
		}

		return null;
	}

	private static LocaleBundle selectFallbackLocaleDevicePreNougat(final List<LocaleBundle> availableLocales)
	{
		final Locale currentLocale = Locale.getDefault();
		return selectFallbackLocaleBestMatch(new DeviceLocale.LocaleWrapper(currentLocale), availableLocales);
	}

	private static LocaleBundle selectFallbackLocaleLocaleDevice(final List<LocaleBundle> availableLocales)
	{
		//The list of preferred device locales is only available from API 24
		if (Build.VERSION.SDK_INT >= 24)
		{
			return selectFallbackLocaleDevicePostNougat(availableLocales);
		}
		else
		{
			return selectFallbackLocaleDevicePreNougat(availableLocales);
		}
	}

	/**
	 * Rethrows the given throwable unchanged without it having to be declared
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T
	{
		// The unchecked cast erases to Throwable, so the original exception, including a checked
		// JSONException, is thrown unchanged. The caller never receives the RuntimeException
		// return type; it only lets callers write "throw rethrow(e)" so the compiler sees the path
		// end.
		throw (T) thrown;
	}

	public static class LocaleBundle implements DeviceLocale
	{
		private final String country;
		private final String key;
		private final String language;

		public LocaleBundle(final String jsonLabel)
		{
			key = jsonLabel;
			// "en-GB" gives language en and country GB. Only the first two parts are kept, so
			// "zh-Hant-TW" gives country Hant.
			if (jsonLabel.contains("-"))
			{
				final String[] split = jsonLabel.split("-");
				language = split[0];
				country = split[1];
			}
			else
			{
				language = jsonLabel;
				country = null;
			}
		}

		@Override
		public String getCountry()
		{
			return country;
		}

		public String getKey()
		{
			return key;
		}

		@Override
		public String getLanguage()
		{
			return language;
		}

		/**
		 * The key is stored as given, not derived from language and country.
		 */
		public LocaleBundle(final String key, final String language, final String country)
		{
			this.language = language;
			this.country = country;
			this.key = key;
		}

	}
}
