/*
 * Checks how a localized string is picked from a JSON object keyed by locale tags, against the
 * default locale and the system locale list. It also checks how Locales and Configurations look up
 * keys, fill tokens and wrap values as Text or Bool.
 */
package cynelia.com.occasio.scream.localization

import android.os.LocaleList
import cynelia.com.occasio.io.types.data.individual.Bool
import cynelia.com.occasio.io.types.data.individual.Text
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LocalizationTest {

    private fun text(value: Any?) = (value as Text).value

    @Test
    fun bestLocaleIsPickedByLanguageThenCountry() {
        // The app's resource locale ("en") goes before the system locales.
        Locale.setDefault(Locale.UK)
        // For every lookup below, the default locale is en-GB and the system list is en-GB, then
        // fr-FR.
        LocaleList.setDefault(LocaleList(Locale.UK, Locale.FRANCE))
        // The expected value is the plain "en" entry, not the "en-GB" one.
        assertEquals("colour", Localization.getLocalisedString(JSONObject("""{"k":{"en-GB":"colour (GB)","en":"colour","fr":"couleur"}}"""), "k"))
        // No entry is plain English; the en-US entry is still expected over fr-CA.
        assertEquals("color", Localization.getLocalisedString(JSONObject("""{"k":{"fr-CA":"couleur","en-US":"color"}}"""), "k"))
        // With no English entry, the French one is used, matching the second system locale.
        assertEquals("couleur", Localization.getLocalisedString(JSONObject("""{"k":{"de":"Farbe","fr":"couleur"}}"""), "k"))
        // When no entry matches any locale, the only entry present is still returned.
        assertEquals("Farbe", Localization.getLocalisedString(JSONObject("""{"k":{"de":"Farbe"}}"""), "k"))
    }

    @Test
    fun localesAndConfigurationsLookUpKeysWithTokens() {
        Locale.setDefault(Locale.UK)
        LocaleList.setDefault(LocaleList(Locale.UK))
        // The first object supplies greeting, with every {name} filled in; the second supplies
        // decimal, and its own greeting entry is not the one returned.
        val locales = Locales.init(JSONObject("""{"greeting":{"en":"Hello {name}, {name}!","fr":"Bonjour {name}"}}"""),
            JSONObject("""{"greeting":{"en":"unused"},"decimal":{"en":"."}}"""))
        assertEquals("Hello Ada, Ada!", text(locales.getData("greeting", mapOf("name" to Text("Ada")))))
        assertEquals(".", text(locales.getData("decimal")))
        // A key found in neither object gives null.
        assertNull(locales.getData("missing"))
        // Configuration values keep their JSON type: true comes back as a Bool and a string as
        // Text, with or without a token map.
        val configurations = Configurations.init(JSONObject("""{"live":true,"title":"Park"}"""))
        assertTrue((configurations.getData("live") as Bool).value)
        assertEquals("Park", text(configurations.getData("title", emptyMap())))
    }
}
