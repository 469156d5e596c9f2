/*
 * Shows a toolbar button as a menu item whose visibility, title, accessibility label and icon
 * follow the button's properties. addMenuItem creates the item and installs an applier holder
 * whose block reads those properties through the updatables it receives. The title gets the
 * navigation bar accessory typeface, using a platform or a custom span depending on API level. The
 * icon is loaded through a callback, then tinted and set when it arrives. Only one holder is kept,
 * so calling addMenuItem again clears the previous one.
 */
package cynelia.com.occasio.ui.presentation.menu_controls.interface_button

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import android.text.style.TypefaceSpan
import android.view.Menu
import android.view.MenuItem

import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.MenuItemCompat

import cynelia.com.occasio.BaseOccasioApplication
import cynelia.com.occasio.R
import cynelia.com.occasio.io.property.AbstractApplier
import cynelia.com.occasio.io.property.Property
import cynelia.com.occasio.loaders.Request
import cynelia.com.occasio.ui.presentation.GlobalToolbar
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.menu_controls.InterfaceControl
import cynelia.com.occasio.ui.presentation.menu_controls.properties.SystemClass
import cynelia.com.occasio.update_notifications.IUpdatables

internal class InterfaceButton(parent: Parent, properties: InterfaceButtonProperties): InterfaceControl<InterfaceButtonProperties>(parent, properties)
{
  companion object {
    const val TAG = "InterfaceButton"
  }

  // Storage

  private var abstractApplier: AbstractApplier.Holder? = null

  // Interface control

  override fun addMenuItem(menu: Menu, parent: GlobalToolbar)
  {
    // The item gets group 0, order 0 and an empty title, with its id taken from properties. The !!
    // throws if properties are null, before any holder is touched.
    val item = menu.add(0, this.properties!!.id, 0, "")

    // The item is captured, so the block always updates this one menu item.
    // The previous item's holder stops observing before the new item gets its own.
    this.abstractApplier?.clear()
    this.abstractApplier = AbstractApplier.Holder { container, updatables ->

      if (Property.isTrueOrAbsent(this.properties?.visible, updatables))
      {
        item.isVisible = true
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

        this.setTitle(item, parent, updatables)
        this.setAccessibilityLabel(item, updatables)
        this.setIcon(item, updatables)
      }
      else
      {
        // Hiding only clears visibility, so the title, label and icon keep their last values for
        // when the item is shown again.
        item.isVisible = false
      }
    }
  }

  // Customization

  private fun setTitle(item: MenuItem, toolbar: GlobalToolbar, updatables: IUpdatables)
  {
    var string = this.properties?.mTitle?.getOptionalValue(updatables)?.value
    // A Done or Close system class replaces any configured title with a localized string, and
    // other values keep the title as read. For example, the title "Send" with class Close shows
    // the close string.
    when (this.properties?.mSystemClass?.getOptionalValue(updatables))
    {
      SystemClass.Done ->
      {
        string = toolbar.resources.getString(R.string.native_objects_interfaceButton_save)
      }
      SystemClass.Close ->
      {
        string = toolbar.resources.getString(R.string.native_notifications_dialog_options_close)
      }
      else -> {}
    }

    // A null string yields an empty title with no span at all.
    val spannableString = SpannableString(string ?: "")
    if (string != null)
    {
      // The TypefaceSpan constructor that takes a Typeface exists only from API 28, so older
      // versions use CustomTypefaceSpan to apply the same font. Either span covers the whole
      // string, from 0 to its length.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
      {
        val font = BaseOccasioApplication.globalProperties.navigationBarAccessoryTypeface
        spannableString.setSpan(TypefaceSpan(font), 0, string.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
      }
      else
      {
        val font = BaseOccasioApplication.globalProperties.navigationBarAccessoryTypeface
        spannableString.setSpan(CustomTypefaceSpan(font), 0, string.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
      }
    }
    item.title = spannableString
  }

  /**
   * Sets the typeface on both the draw paint and the measure paint, so text width is measured with
   * the same font it is drawn in.
   */
  internal class CustomTypefaceSpan(private val customTypeface: Typeface) : MetricAffectingSpan() {
    override fun updateDrawState(paint: TextPaint?) {
      paint?.typeface = customTypeface
    }

    override fun updateMeasureState(textPaint: TextPaint) {
      textPaint.typeface = customTypeface
    }
  }

  private fun setAccessibilityLabel(item: MenuItem, updatables: IUpdatables)
  {
    // An absent label leaves any content description set on an earlier run untouched.
    this.properties?.mAccessibilityLabel?.getOptionalValue(updatables)?.value?.let {
      MenuItemCompat.setContentDescription(item, it)
    }
  }

  private fun setIcon(item: MenuItem, updatables: IUpdatables)
  {
    val icon = this.properties?.mIcon?.getOptionalValue(updatables)
    // Loading finishes through the callback, so the icon may change after this block returns. With
    // no icon property nothing is loaded and the current icon stays.
    icon?.getImageSet(updatables)?.load(null, this.context.resources, object : Request.Callback<Drawable?>()
    {
      override fun onSuccess(drawable: Drawable?)
      {
        val convertedDrawable = if (drawable != null)
        {
          // Wrapping lets DrawableCompat apply the tint across API levels. A null drawable skips
          // both the tint and the icon change.
          DrawableCompat.wrap(drawable)
        }
        else
        {
          null
        }
        val tintColor = BaseOccasioApplication.globalProperties.navigationBarAccessoryColor
        if (convertedDrawable != null)
        {
          DrawableCompat.setTint(convertedDrawable, tintColor)
          item.icon = convertedDrawable
        }
      }

      // Cancellation and failure leave the item's current icon in place.
      override fun onCancelled()
      {

      }

      override fun onFailure()
      {

      }
    })
  }
}
