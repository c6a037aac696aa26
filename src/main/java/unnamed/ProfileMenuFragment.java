/*
 * Shows the user's picture, phone, name and email read from AppPrefs, plus menu entries for
 * personal details, demographic details and help. onActivityCreated binds the views, and every
 * clickable entry routes to this fragment's onClick. onClick handles back itself and reports the
 * other three choices as ProfileMenuItem values to a ProfileMenuListener. The host must supply
 * that listener through setListener, and onDetach drops it again.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;

public final class ProfileMenuFragment
  extends BaseProfileFragment
  implements View.OnClickListener
{
  public static final Companion Companion = new Companion();
  /**
   * Not kept in the arguments, so after recreation or reattachment nothing is reported until
   * setListener is called again.
   */
  private ProfileMenuListener listener;
  private String title;
  private HashMap viewCache;
  
  public ProfileMenuFragment() {}
  
  private final void bindViews()
  {
    getView();
    String imagePath = AppUtils.buildDpImagePath(AppPrefs.PrefStore.getXellUserId());
    ImageView profileImageView = (ImageView)findCachedView(R.id.profilePicIV);
    // The image view and the activity are required; if either is missing, binding stops with a
    // NullPointerException.
    if (profileImageView == null) {
      throw new NullPointerException();
    }
    FragmentActivity activity = getActivity();
    if (activity == null) {
      throw new NullPointerException();
    }
    Context context = activity;
    // Loads the picture from a path built on the stored user id, and shows the same drawable while
    // loading and on failure.
    GlideImageLoader.GlideWrapperBuilder requestBuilder = new GlideImageLoader.GlideWrapperBuilder(imagePath, profileImageView, context);
    requestBuilder.setErrorPlaceholder(Integer.valueOf(2131231101));
    requestBuilder.setPlaceholder(Integer.valueOf(2131231101));
    requestBuilder.load();
    TextView phoneTextView = (TextView)findCachedView(R.id.phoneTV);
    // The phone, name and email views are optional: each is filled only when it is present in the
    // layout.
    if (phoneTextView != null) {
      phoneTextView.setText(XellUserHelper.Companion.formatPhoneNumber());
    }
    TextView nameTextView = (TextView)findCachedView(R.id.nameTV);
    if (nameTextView != null) {
      nameTextView.setText(AppPrefs.PrefStore.getXellUserName());
    }
    TextView emailTextView = (TextView)findCachedView(R.id.emailTV);
    if (emailTextView != null) {
      emailTextView.setText(AppPrefs.PrefStore.getXellUserEmail());
    }
    TextView titleTextView = (TextView)findCachedView(R.id.titleTV);
    titleTextView.setText(title);
    View.OnClickListener clickListener = this;
    ((TextView)findCachedView(R.id.personalDetailsTV)).setOnClickListener(clickListener);
    ((TextView)findCachedView(R.id.demographicDetailsTV)).setOnClickListener(clickListener);
    ((TextView)findCachedView(R.id.helpTV)).setOnClickListener(clickListener);
    ((RelativeLayout)findCachedView(R.id.backBtn)).setOnClickListener(clickListener);
  }
  
  @Override
  public void clearViewCache()
  {
    HashMap cache = viewCache;
    if (cache != null) {
      cache.clear();
    }
  }
  
  @Override
  public View findCachedView(int id)
  {
    if (viewCache == null) {
      viewCache = new HashMap();
    }
    // Null results are stored too and are looked up again on the next call.
    View view = (View)viewCache.get(id);
    if (view == null)
    {
      View root = getView();
      if (root == null) {
        return null;
      }
      view = root.findViewById(id);
      viewCache.put(id, view);
    }
    return view;
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(2131558706, container, false);
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    bindViews();
  }
  
  @Override
  public void onClick(View view)
  {
    Integer id;
    if (view != null) {
      id = view.getId();
    } else {
      id = null;
    }
    // The first id goes back through the activity; each later id maps to one ProfileMenuItem sent
    // to the listener if one is set. PROFILE_ATTRIBUTE is never sent from here, and clicks on
    // other ids are ignored.
    if ((id != null) && (id.intValue() == 2131361925))
    {
      FragmentActivity activity = getActivity();
      if (activity != null) {
        activity.onBackPressed();
      }
    }
    else if ((id != null) && (id.intValue() == 2131362920))
    {
      ProfileMenuListener menuListener = listener;
      if (menuListener != null) {
        menuListener.onMenuItemSelected(ProfileMenuItem.PERSONAL_DETAILS);
      }
    }
    else if ((id != null) && (id.intValue() == 2131362177))
    {
      ProfileMenuListener menuListener = listener;
      if (menuListener != null) {
        menuListener.onMenuItemSelected(ProfileMenuItem.DEMOGRAPHIC_DETAILS);
      }
    }
    else if ((id != null) && (id.intValue() == 2131362409))
    {
      ProfileMenuListener menuListener = listener;
      if (menuListener != null) {
        menuListener.onMenuItemSelected(ProfileMenuItem.SHOW_HELP);
      }
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Bundle arguments = getArguments();
    title = arguments != null ? arguments.getString("title") : null;
  }
  
  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    // Views cached from the destroyed layout must not be reused once the view is recreated.
    clearViewCache();
  }
  
  @Override
  public void onDetach()
  {
    super.onDetach();
    // Clears the host callback so the detached fragment holds no reference to it.
    listener = (ProfileMenuListener)null;
  }
  
  public final void setListener(ProfileMenuListener listener)
  {
    // Call after each attach, since onDetach sets this field back to null.
    this.listener = listener;
  }
  
  public static final class Companion
  {
    private Companion() {}
    
    /**
     * Only the title goes in the arguments; the listener has to be set separately.
     */
    public final ProfileMenuFragment newInstance(String title)
    {
      ProfileMenuFragment fragment = new ProfileMenuFragment();
      Bundle bundle = new Bundle();
      bundle.putString("title", title);
      fragment.setArguments(bundle);
      return fragment;
    }
  }
}
