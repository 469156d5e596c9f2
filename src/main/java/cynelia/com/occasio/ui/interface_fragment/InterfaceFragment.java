/*
 * Shows one storyboard screen as a fragment. The screen is found by the interface ID stored in the
 * fragment's arguments, and lazy loaders build from it, on first use, the fragment properties, the
 * view properties, the view and the map from event names to actions. onCreateView runs the "open"
 * actions once and wraps the view in an InterfaceView. onViewCreated then binds the toolbar
 * through toolbarHolder, which builds the interface controls that onMenuItemClick matches by ID.
 * Lifecycle callbacks are passed on to registered map interfaces, onDestroy runs the "close"
 * actions, and swapContent and restoreSavedView share savedView to swap out the view's first child
 * for a while.
 */
package cynelia.com.occasio.ui.interface_fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import cynelia.com.occasio.BaseOccasioApplication;
import cynelia.com.occasio.actions.ActionConstructor;
import cynelia.com.occasio.actions.segue.SegueConnections;
import cynelia.com.occasio.io.property.AbstractApplier;
import cynelia.com.occasio.io.property.ApplierContainer;
import cynelia.com.occasio.io.property.Property;
import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.logging.Logger;
import cynelia.com.occasio.storyboard.EventContext;
import cynelia.com.occasio.ui.FragmentLifecycle;
import cynelia.com.occasio.storyboard.StoryboardInterface;
import cynelia.com.occasio.ui.InterfaceView;
import cynelia.com.occasio.ui.MainActivity;
import cynelia.com.occasio.ui.ModalFragment;
import cynelia.com.occasio.ui.PushFragment;
import cynelia.com.occasio.ui.presentation.ObjectDefinition;
import cynelia.com.occasio.ui.presentation.interface_objects.Parent;
import cynelia.com.occasio.ui.presentation.interface_objects.views.IOccasioCompatible;
import cynelia.com.occasio.ui.presentation.interface_objects.views.IOccasioCompatibleProperties;
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.FrameLayout;
import cynelia.com.occasio.ui.presentation.menu_controls.InterfaceControl;
import cynelia.com.occasio.ui.presentation.menu_controls.InterfaceControlProperties;
import cynelia.com.occasio.update_notifications.DefaultUpdatables;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.utils.LazyLoader;
import cynelia.com.occasio.utils.LocationReporter;
import cynelia.com.occasio.variables_scope.VariableScope;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import screens.Screen;
import screens.ScreenFragment;
import tracing.Trace;
import tracing.TraceType;
import tracing.Tracer;

public class InterfaceFragment extends ScreenFragment implements Toolbar.OnMenuItemClickListener, Parent
{
  //Traces
  private Trace trace;
  {
    trace = null;
  }
  
  //Lazy Loaders
  private final LazyLoader<Screen> interfaceDefinition = new LazyLoader<Screen>()
  {
    @Override
    protected Screen getInstanceOf()
    {
      // Needs the arguments set by newInstance or createArguments, because the ID is read from the
      // key that createArguments writes.
      return BaseOccasioApplication.getStoryboard().getScreen(getArguments().getInt("INTERFACE_FRAGMENT_ARGUMENT_INTERFACE_ID"));
    }
  };

  private final LazyLoader<FragmentProperties> fragmentProperties = new LazyLoader<FragmentProperties>()
  {
    @Override
    protected FragmentProperties getInstanceOf()
    {
      // Built in the fragment's own variable scope, so each fragment instance evaluates the
      // screen's property expressions separately.
      return interfaceDefinition.get().createFragmentProperties(getVariableScope());
    }
  };

  private final LazyLoader<IOccasioCompatibleProperties<?>> compatibleProperties = new LazyLoader<IOccasioCompatibleProperties<?>>()
  {
    @Override
    protected IOccasioCompatibleProperties<?> getInstanceOf()
    {
      return interfaceDefinition.get().createViewProperties(getVariableScope(), getPresentationContext());
    }
  };

  private final LazyLoader<IOccasioCompatible> compatibleView = new LazyLoader<IOccasioCompatible>()
  {
    @Override
    protected IOccasioCompatible getInstanceOf()
    {
      // Assumes the object built from the view properties implements IOccasioCompatible. This
      // fragment is passed as its parent, with null as the second argument.
      return (IOccasioCompatible) compatibleProperties.get().init(InterfaceFragment.this, null);
    }
  };

  private final LazyLoader<Map<String, List<ActionConstructor>>> actionsByEvent = new LazyLoader<Map<String, List<ActionConstructor>>>()
  {

    @Override
    protected Map<String, List<ActionConstructor>> getInstanceOf()
    {
      return getStoryboardInterface().getInterfaceActions();
    }
  };

  //Toolbar Holder
  private final AbstractApplier.Holder toolbarHolder = new AbstractApplier.Holder(new AbstractApplier()
  {
    @Override
    public void apply(ApplierContainer container, IUpdatables _updatables)
    {
      // Check we're ready to apply, with a valid view
      if (getView() == null) return;

      // Controls are rebuilt only when the screen defines at least one. With none defined,
      // controls keeps its earlier value, which is null until a non-empty list has been built.
      if (interfaceDefinition.get().getInterfaceControls() != null && !interfaceDefinition.get().getInterfaceControls().isEmpty())
      {
        controls = new ArrayList<>();
        for (ObjectDefinition objectDefinition : interfaceDefinition.get().getInterfaceControls())
        {
          // Create the nested presentation and add it to our local list of interface controls
          controls.add((InterfaceControl<?>) objectDefinition.init(getVariableScope(), getPresentationContext()).init(InterfaceFragment.this, null));
        }
      }

      // Mount to toolbar
      getView().getGlobalToolbar().configureToolbar(InterfaceFragment.this, _updatables);
      // Passes the same list that onMenuItemClick searches, so a menu click can be traced back to
      // the control that made the item.
      getView().getGlobalToolbar().bindInterfaceControls(controls);
      getView().getGlobalToolbar().setOnMenuItemClickListener(InterfaceFragment.this);
    }

  });

  /**
   * Adds the interface ID to the base arguments. The interfaceDefinition loader and onCreate read
   * that key later.
   */
  public static Bundle createArguments(String url, int interfaceID, int dataID, String dataURL, SegueConnections segueConnections)
  {
    Bundle arguments = createBaseArguments(url, dataID, dataURL,segueConnections);
    arguments.putInt("INTERFACE_FRAGMENT_ARGUMENT_INTERFACE_ID", interfaceID);
    return arguments;
  }

  public static InterfaceFragment newInstance(String url, int interfaceID, int dataID, String dataURL,SegueConnections segueConnections)
  {
    InterfaceFragment interfaceFrag = new InterfaceFragment();
    interfaceFrag.setArguments(createArguments(url, interfaceID,dataID,dataURL,segueConnections));
    return interfaceFrag;
  }
  
  public void runActions(String event)
  {
    // Events with no entry in the map, or an empty list, do nothing.
    List<ActionConstructor> actionConstructors = actionsByEvent.get().get(event);
    if (actionConstructors == null || actionConstructors.size() == 0) return;

    VariableScope scope = getVariableScope();
    // One scope and context are shared by every action in this run. Each action first checks
    // shouldExecute against that scope, and matching actions run in list order.
    EventContext context = new EventContext(this, scope);
    
    for (ActionConstructor actionConstructor : actionConstructors)
    {
      if (actionConstructor.shouldExecute(scope))
      {
        actionConstructor.execute(context, false);
      }
    } 
  }
  
  private View savedView;
  
  public void swapContent(View newContentView)
  {
    // Keep the current content so it can be restored later
    FrameLayout contentLayout = (FrameLayout)this.compatibleView.get().getAsAndroidView();
    // Only the first child of the content FrameLayout counts as the current content. If the layout
    // is empty, nothing is swapped and savedView is left as it was.
    View currentContentView = contentLayout.getChildAt(0);
    
    if(currentContentView == null)
    {
      return;
    }
    savedView = currentContentView;
    
    contentLayout.removeView(currentContentView);
    contentLayout.addView(newContentView);
  }
  
  public void restoreSavedView(View placeholderView)
  {
    // Put the saved content back in place of the placeholder
    FrameLayout contentLayout = (FrameLayout)compatibleView.get().getAsAndroidView();
    
    if(savedView != null)
    {
      // The saved view goes back in before the placeholder is removed. If nothing was saved, the
      // placeholder stays where it is.
      contentLayout.addView(savedView);
      contentLayout.removeView(placeholderView);
    }
  }

  @Override
  public InterfaceFragment getInterfaceFragment()
  {
    return this;
  }

  @Override
  public MainActivity getMainActivity()
  {
    return (MainActivity) getActivity();
  }

  @Override
  public ModalFragment getModalFragment()
  {
    // Works only while this fragment is hosted inside a PushFragment, because of the cast.
    return ((PushFragment) getParentFragment()).getModalFragment();
  }

  @Override
  public StoryboardInterface getStoryboardInterface()
  {
    return super.getStoryboardInterface();
  }

  @Override
  public boolean handleBackPressed()
  {
    // FORBID BACK NAVIGATION?
    if (!Property.isFalseOrAbsent(getFragmentProperties().forbidBackNavigation, DefaultUpdatables.INSTANCE))
    {
      // When forbid_back_navigation is set, back sends the whole task to the background and
      // reports the press as handled, instead of popping this screen.
      getActivity().moveTaskToBack(true);
      return true;
    }
    
    return false;
  }

  @Override
  public void popStack()
  {
    runActions("pop_stack");
  }

  @Override
  public boolean canGoBack()
  {
    return super.canGoBack();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The trace started here is ended in onResume, and its label carries the interface ID.
    trace = Tracer.startTrace(TraceType.FRAGMENT, "InterfaceFragment-" + getArguments().getInt("INTERFACE_FRAGMENT_ARGUMENT_INTERFACE_ID"));
  }

  private boolean firstResume = true;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The flag keeps the open actions to the first view creation, so rebuilding the view later
    // does not run them again.
    if (firstResume)
    {
      firstResume = false;
      //Hydrate Compatible Properties
      compatibleProperties.get();
      
      //Run Open Actions
      runActions("open");
      
      //Replace Compatible View
      compatibleView.clear();
    }
    
    // Wrap in an interface view
    return new InterfaceView(inflater.getContext(), compatibleView.get());
  }

  /** Views that follow this screen's lifecycle (a map, a barcode). */
  private final List<FragmentLifecycle.MapInterface> mapInterfaces = new ArrayList<>();

  /**
   * Registered views get every lifecycle callback below until the fragment is destroyed. Nothing
   * removes them from the list.
   */
  public void registerMapInterface(FragmentLifecycle.MapInterface view)
  {
    mapInterfaces.add(view);
  }

  @Override
  public void onStart()
  {
    super.onStart();
    // Start and resume are forwarded after super, while pause, stop and destroy are forwarded
    // before super.
    for (FragmentLifecycle.MapInterface view : mapInterfaces) view.onStart();
  }

  @Override
  public void onPause()
  {
    for (FragmentLifecycle.MapInterface view : mapInterfaces) view.onPause();
    super.onPause();
  }

  @Override
  public void onStop()
  {
    for (FragmentLifecycle.MapInterface view : mapInterfaces) view.onStop();
    super.onStop();
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    for (FragmentLifecycle.MapInterface view : mapInterfaces) view.onSaveInstanceState(outState);
  }

  @Override
  public void onLowMemory()
  {
    super.onLowMemory();
    for (FragmentLifecycle.MapInterface view : mapInterfaces) view.onLowMemory();
  }

  @Override
  public void onDestroy()
  {
    for (FragmentLifecycle.MapInterface view : mapInterfaces) view.onDestroy();
    // The close actions run after super.onDestroy and after the map interfaces are destroyed.
    super.onDestroy();
    
    //Run Close Actions
    runActions("close");

  }

  @Override
  public boolean onMenuItemClick(MenuItem item)
  {
    if (controls == null) return false;

    for (InterfaceControl<?> control : controls)
    {
      // The first control whose property ID equals the menu item's ID handles the click. Returning
      // false lets other listeners handle items that match no control.
      if (item.getItemId() == ((InterfaceControlProperties) control.getProperties()).getId())
      {
        control.selected();
        return true;
      }
    }
    return false;
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    for (FragmentLifecycle.MapInterface view : mapInterfaces) view.onResume();
    trace.end();
    FragmentProperties viewProperties = getFragmentProperties();
    DefaultUpdatables u = DefaultUpdatables.INSTANCE;
    // getTitle returns null when no title property is set, so the breadcrumb and the title event
    // parameter then carry null.
    Logger.leaveBreadcrumb("InterfaceFragment: " + viewProperties.getTitle(u) + ", id: " + getStoryboardInterface().getId());


    {
        LocationReporter.getInstance().logEvent("screen", "viewed",
          new LocationReporter.EventParam("title", new PrimitiveWrapper.String(fragmentProperties.get().getTitle(u))),
          new LocationReporter.EventParam("class", new PrimitiveWrapper.String("Occasio." + interfaceDefinition.get().getName() + "." + getStoryboardInterface().getId()))
        );
      }
  }

  private List<InterfaceControl<?>> controls;

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

    view.setFocusable(true);
    view.setFocusableInTouchMode(true);

    // The view is made focusable first, so that requestFocus in focusView can take effect.
    focusView();

    // bind toolbar
    toolbarHolder.update();
  }

  public boolean canNavigateBack(IUpdatables updatables)
  {
    // Back is allowed only when the base class allows it and forbid_back_navigation is false or
    // absent.
    return super.isBackAllowed() && Property.isFalseOrAbsent(fragmentProperties.get().forbidBackNavigation, updatables);
  }

  /**
   * Requests focus for the fragment's view.
   */
  public void focusView()
  {
    View view = getView();
    if (view != null) view.requestFocus();
  }

  public FragmentProperties getFragmentProperties()
  {
    return fragmentProperties.get();
  }

  @Override
  public InterfaceView getView()
  {
    // Assumes the root view is the InterfaceView returned by onCreateView.
    return (InterfaceView) super.getView();
  }

}
