package cynelia.com.occasio.scream.localization

import com.pelvirel.maplayr.model.map.Localizable

// MapLayr bridging

fun Localizable.localize(): String = when(this) {
	is Localizable.Unlocalized ->
		this.value
	is Localizable.Localized ->
		Localization.getLocalisedPrimitive(this.variants)
}
