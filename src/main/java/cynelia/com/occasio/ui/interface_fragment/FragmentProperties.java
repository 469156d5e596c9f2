package cynelia.com.occasio.ui.interface_fragment;

import cynelia.com.occasio.io.property.Property;
import cynelia.com.occasio.io.types.data.individual.Bool;
import cynelia.com.occasio.io.types.data.individual.Text;
import cynelia.com.occasio.io.types.data.individual.image.ImageDataType;
import cynelia.com.occasio.io.types.data.ui.StatusBarStyle;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.variables_scope.VariableScope;

import org.json.JSONObject;

import properties.BasePropertySet;

/**
 * Display settings for one screen fragment, parsed from JSON keys and evaluated in a
 * VariableScope.
 */
public class FragmentProperties extends BasePropertySet
{

  /**
   * Creates all of the properties that control
   * and/or override the default behavior of an interface view fragment
   *
   * @param source The JSON view definition to parse
   * @param scope  The scope the properties are evaluated in
   */
  FragmentProperties(JSONObject source, VariableScope scope)
  {
    // Initialize properties
    this.statusBarStyle = new Property<>(StatusBarStyle.CREATOR, source, "status_bar_style", scope);
    this.statusBarFader = new Property<>(Bool.CREATOR, source, "status_bar_fader", scope);
    this.title = new Property<>(Text.CREATOR, source, "title", scope);
    this.imageTitle = new Property<>(ImageDataType.CREATOR, source, "image_title", scope);
    this.navigationBarVisible = new Property<>(Bool.CREATOR, source, "navigation_bar_visible", scope);
    this.forbidBackNavigation = new Property<>(Bool.CREATOR, source, "forbid_back_navigation", scope);

    // Register the properties
    register(this.title);

  }

  private final Property<StatusBarStyle> statusBarStyle;
  
  private final Property<Bool> statusBarFader;

  private final Property<Text> title;

  private final Property<ImageDataType> imageTitle;

  private final Property<Bool> navigationBarVisible;

  /**
   * Package-private so InterfaceFragment can read it directly.
   */
  final Property<Bool> forbidBackNavigation;

  public Property<ImageDataType> getImageTitle()
  {
    return imageTitle;
  }

  public String getTitle(IUpdatables updatables)
  {
    // Returns null when the title has no value.
    return this.title.getOptionalValue(updatables) != null ? this.title.getOptionalValue(updatables).getValue() : null;
  }

  public boolean hasImageTitle(IUpdatables updatables)
  {
    return this.imageTitle.getOptionalValue(updatables) != null;
  }

  public boolean isNavigationBarVisible(IUpdatables updatables)
  {
    // With no value set, the navigation bar counts as hidden.
    return this.navigationBarVisible.getOptionalValue(updatables) != null ? this.navigationBarVisible.getOptionalValue(updatables).getValue() : false;
  }


  public interface Creator2
  {
    /**
     * Creates the fragment properties for the given scope
     *
     * @param expressions The scope for the properties
     * @return New fragment properties
     */
    FragmentProperties create(VariableScope expressions);

    /**
     * Keeps the JSON definition and builds a new property set on each call, one per scope.
     */
    class JsonCreator implements Creator2
    {
      private final JSONObject object;

      public JsonCreator(final JSONObject object)
      {
        this.object = object;
      }

      @Override
      public FragmentProperties create(VariableScope expressions)
      {
        return new FragmentProperties(object, expressions);
      }
    }
  }

}
