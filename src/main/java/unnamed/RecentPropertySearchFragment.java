/*
 * Fragment that lists recent property searches in a RecyclerView, with a close icon that asks the
 * host listener to dismiss it. The adapter is built in the constructor around the fragment's own
 * searchResults list, and updateSearches replaces that list's contents in place, so the adapter
 * sees new data without being recreated. The host Context must implement
 * SavedSearchAdapter.SavedSearchListener, which onAttach checks and hands to the adapter. Views
 * are looked up by id once and cached until onDestroyView clears the cache.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.oku.xell.database.entity.BroexPropertySearch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public final class RecentPropertySearchFragment extends BaseSearchFragment {
   /**
    * The list is created when the field initializes, before the constructor body passes it to the
    * adapter. It is never reassigned, so the fragment and adapter keep sharing it.
    */
   private final ArrayList<BroexPropertySearch> searchResults = new ArrayList<>();
   private final SavedSearchAdapter adapter;
   private HashMap viewCache;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
      Intrinsics.checkParameterIsNotNull(inflater, "inflater");
      return inflater.inflate(2131558577, container, false);
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // Setup runs here because the view already exists by now, while findCachedView returns null
      // whenever getView is null.
      this.setupViews();
   }

   @Override
   public void onAttach(Context context) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      super.onAttach(context);
      if (!(context instanceof SavedSearchAdapter.SavedSearchListener)) {
         // Attaching to a host that lacks the listener interface fails at once with a
         // RuntimeException.
         throw new RuntimeException(context.toString() + " must implement RecentPropertySearchListener");
      }

      this.adapter.setListener((SavedSearchAdapter.SavedSearchListener)context);
   }

   private final void setupViews() {
      RecyclerView recyclerView = (RecyclerView)this.findCachedView(R.id.recentSearchRV);
      recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
      recyclerView.setAdapter(this.adapter);
      ((ImageView)this.findCachedView(R.id.iconClose)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            // If no listener is set, the close tap does nothing.
            RecentSearchFragListener listener = RecentPropertySearchFragment.this.getListener();
            if (listener != null) {
               listener.onCloseRequested();
            }

         }
      });
   }

   public final void updateSearches(List<BroexPropertySearch> searches) {
      Intrinsics.checkParameterIsNotNull(searches, "searches");
      // Clearing and refilling the same list keeps the adapter's reference valid, and the final
      // notify covers the full new contents.
      this.clearSearches();
      this.searchResults.addAll(searches);
      this.adapter.notifyDataSetChanged();
   }

   private final void clearSearches() {
      this.searchResults.clear();
      this.adapter.notifyDataSetChanged();
   }

   @Override
   public View findCachedView(int id) {
      // The cache is created on the first lookup.
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      // Keys are boxed view ids. For example, the first lookup of recentSearchRV stores its view,
      // and later lookups return it without calling findViewById.
      View view = (View)this.viewCache.get(id);
      if (view == null) {
         View root = this.getView();
         // Before the view exists or after it is destroyed, lookups return null and nothing is
         // cached.
         if (root == null) {
            return null;
         }

         view = root.findViewById(id);
         // A missing id stores null, and because null counts as a miss, that id is searched again
         // on the next call.
         this.viewCache.put(id, view);
      }

      return view;
   }

   @Override
   public void clearCache() {
      HashMap cache = this.viewCache;
      if (cache != null) {
         cache.clear();
      }

   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Clearing the cache on view destruction drops references to the old view tree, so a
      // recreated view is looked up fresh.
      this.clearCache();
   }

   public RecentPropertySearchFragment() {
      this.adapter = new SavedSearchAdapter(this.searchResults);
   }
}
