/*
 * Shows a title and a scrolling list of DetailField rows, both passed as arguments. onCreate
 * requires the arguments bundle and reads the title and list from it. onActivityCreated then binds
 * them: it gives the list to a DetailFieldAdapter under a vertical LinearLayoutManager and wires
 * the back button to the activity's back action.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.oku.xell.model.DetailField;

import java.util.ArrayList;
import java.util.HashMap;

public final class ProfileDetailsFragment
  extends BaseProfileFragment
{
  public static final Companion Companion = new Companion();
  private ArrayList<DetailField> details;
  private String title;
  /**
   * Used only through findCachedView, since bindViews queries the root view directly.
   */
  private HashMap viewCache;
  
  public ProfileDetailsFragment() {}
  
  private final void bindViews()
  {
    View root = getView();
    if (root != null)
    {
      // Unlike the list view, the title and back button are assumed to be in the layout and are
      // used without a null check.
      TextView titleTextView = (TextView)root.findViewById(R.id.titleTV);
      titleTextView.setText(title);
      RecyclerView detailsRecyclerView = (RecyclerView)root.findViewById(R.id.detailFieldsRV);
      if (detailsRecyclerView != null)
      {
        Context context = getActivity();
        detailsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        ArrayList<DetailField> list = details;
        // A missing or null ARG_DATA list fails here with a NullPointerException, so callers must
        // pass a non-null list to newInstance.
        if (list == null) {
          throw new NullPointerException();
        }
        detailsRecyclerView.setAdapter(new DetailFieldAdapter(list));
      }
      ((RelativeLayout)root.findViewById(R.id.backBtn)).setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View view)
        {
          // getActivity is null once the fragment is detached, so a late click does nothing.
          FragmentActivity activity = ProfileDetailsFragment.this.getActivity();
          if (activity != null) {
            activity.onBackPressed();
          }
        }
      });
    }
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
    // An id whose lookup returned null is stored as null and looked up again next time.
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
    return inflater.inflate(2131558707, container, false);
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    bindViews();
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Bundle arguments = getArguments();
    // Arguments are required, so a fragment built without newInstance fails here.
    if (arguments == null) {
      throw new NullPointerException();
    }
    // A missing title key gives an empty string rather than null.
    title = arguments.getString("title", "");
    Bundle dataArguments = getArguments();
    if (dataArguments == null) {
      throw new NullPointerException();
    }
    details = dataArguments.getParcelableArrayList("ARG_DATA");
  }
  
  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    // Drops the views of the destroyed layout so a recreated view is not served stale entries.
    clearViewCache();
  }
  
  public static final class Companion
  {
    private Companion() {}
    
    public final ProfileDetailsFragment newInstance(String title, ArrayList<DetailField> list)
    {
      ProfileDetailsFragment fragment = new ProfileDetailsFragment();
      Bundle bundle = new Bundle();
      bundle.putString("title", title);
      bundle.putParcelableArrayList("ARG_DATA", list);
      fragment.setArguments(bundle);
      return fragment;
    }
  }
}
