/*
 * Shows a contact screen from a title and a list of DetailField entries read by position: entry 0
 * fills a formatted message, entry 1 the email and entry 2 the phone number. onCreate reads the
 * arguments, and onActivityCreated binds the views once the layout from onCreateView exists.
 * onClick reuses entries 1 and 2 to start an email or a call. View lookups go through
 * findCachedView, whose map onDestroyView clears.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import in.oku.xell.model.DetailField;

import java.util.ArrayList;
import java.util.HashMap;

public final class ProfileContactFragment
  extends BaseProfileFragment
  implements View.OnClickListener
{
  public static final Companion Companion = new Companion();
  /**
   * Null when the arguments lack ARG_DATA; otherwise it must hold at least three entries, because
   * indexes 0 to 2 are read without a size check.
   */
  private ArrayList<DetailField> details;
  private String title;
  /**
   * Maps a view id to the View found for it in the current layout.
   */
  private HashMap viewCache;
  
  /**
   * Create through Companion.newInstance, which sets the title and ARG_DATA arguments.
   */
  public ProfileContactFragment() {}
  
  /**
   * Must run after onCreateView, because findCachedView returns null while getView is null and the
   * casts below would then dereference null.
   */
  private final void bindViews()
  {
    getView();
    TextView contactMsgTextView = (TextView)findCachedView(R.id.contactMsgTV);
    Resources resources = getResources();
    Object[] formatArgs = new Object[1];
    ArrayList<DetailField> messageList = details;
    DetailField messageField;
    String message;
    if (messageList != null && (messageField = messageList.get(0)) != null) {
      message = messageField.getValue();
    } else {
      message = null;
    }
    formatArgs[0] = message;
    // The message value, or null when details is null, is the single format argument of the string
    // resource.
    contactMsgTextView.setText(resources.getString(2131820721, formatArgs));
    TextView contactEmailTextView = (TextView)findCachedView(R.id.contactEmailTV);
    ArrayList<DetailField> emailList = details;
    DetailField emailField;
    String email;
    if (emailList != null && (emailField = emailList.get(1)) != null) {
      email = emailField.getValue();
    } else {
      email = null;
    }
    contactEmailTextView.setText(email);
    TextView contactPhoneTextView = (TextView)findCachedView(R.id.contactPhoneTV);
    ArrayList<DetailField> phoneList = details;
    String phone = null;
    if (phoneList != null)
    {
      DetailField phoneField = phoneList.get(2);
      if (phoneField != null) {
        phone = phoneField.getValue();
      }
    }
    contactPhoneTextView.setText(phone);
    TextView titleTextView = (TextView)findCachedView(R.id.titleTV);
    titleTextView.setText(title);
    ((RelativeLayout)findCachedView(R.id.backBtn)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        FragmentActivity activity = ProfileContactFragment.this.getActivity();
        if (activity != null) {
          activity.onBackPressed();
        }
      }
    });
    // The mail and call buttons share this fragment's onClick, which tells them apart by view id.
    View.OnClickListener listener = this;
    ((Button)findCachedView(R.id.mailBtn)).setOnClickListener(listener);
    ((Button)findCachedView(R.id.callBtn)).setOnClickListener(listener);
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
    // A lookup that found nothing is stored as null and is tried again on the next call.
    View view = (View)viewCache.get(id);
    if (view == null)
    {
      View root = getView();
      if (root == null) {
        // With no layout, before onCreateView or after onDestroyView, null is returned and nothing
        // is cached.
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
    return inflater.inflate(2131558785, container, false);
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
    String value = null;
    Integer id;
    if (view != null) {
      id = view.getId();
    } else {
      id = null;
    }
    // The branch that calls sendEmail uses entry 1 as the address; if details is null, the address
    // passed is null.
    if ((id != null) && (id.intValue() == 2131362784))
    {
      Context context = getActivity();
      ArrayList<DetailField> list = details;
      if (list != null)
      {
        DetailField field = list.get(1);
        if (field != null) {
          value = field.getValue();
        }
      }
      SortListManager.sendEmail(context, value, getString(2131820799), SortListManager.buildFeedbackText());
    }
    else if ((id != null) && (id.intValue() == 2131362012))
    {
      // The other branch dials the number at entry 2, again passing null when details is null.
      Context context = getActivity();
      ArrayList<DetailField> list = details;
      if (list != null)
      {
        DetailField field = list.get(2);
        if (field != null) {
          value = field.getValue();
        }
      }
      AppUtils.dialNumber(context, value);
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Bundle arguments = getArguments();
    details = arguments != null ? arguments.getParcelableArrayList("ARG_DATA") : null;
    Bundle titleArguments = getArguments();
    title = titleArguments != null ? titleArguments.getString("title") : null;
  }
  
  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    // Cached views belong to the destroyed layout; clearing them stops them being returned after
    // the view is recreated.
    clearViewCache();
  }
  
  public static final class Companion
  {
    private Companion() {}
    
    /**
     * Stores title and list in the arguments bundle, which onCreate reads back, so both are kept
     * when the system recreates the fragment.
     */
    public final ProfileContactFragment newInstance(String title, ArrayList<DetailField> list)
    {
      ProfileContactFragment fragment = new ProfileContactFragment();
      Bundle bundle = new Bundle();
      bundle.putString("title", title);
      bundle.putParcelableArrayList("ARG_DATA", list);
      fragment.setArguments(bundle);
      return fragment;
    }
  }
}
