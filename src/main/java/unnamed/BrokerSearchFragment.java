/*
 * Offers two actions for the keyword currently typed: search it as a broker name or as a location.
 * A caller pushes text in through updateKeywordLabels, which stores the trimmed keyword and
 * rewrites both row labels. The click handlers wired in onActivityCreated later wrap that stored
 * keyword in a new BrokerSuggestion and pass it to the listener set through setListener.
 * updateKeywordLabels reads views through findCachedView, so it needs the view to exist; views are
 * cached per id, and the cache is dropped in onDestroyView.
 */
package unnamed;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import in.oku.xell.database.entity.BrokerSearchType;
import in.oku.xell.database.entity.BrokerSuggestion;

import java.util.HashMap;

public final class BrokerSearchFragment extends Fragment {
    private BrokerSearchFragment.BrokerSearchListener listener;
    private HashMap cache;
    /**
     * Starts as "" from the constructor and then holds the trimmed text from the latest
     * updateKeywordLabels call.
     */
    private String keyword;

    public final BrokerSearchFragment.BrokerSearchListener getListener() {
        return this.listener;
    }

    public final void setListener(BrokerSearchFragment.BrokerSearchListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(2131558565, container, false);
    }

    /**
     * Runs after onCreateView, so findCachedView finds the inflated rows here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((LinearLayout)this.findCachedView(R.id.brokerSearchName)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Read at click time; with no listener set, the tap does nothing.
                BrokerSearchFragment.BrokerSearchListener listener = BrokerSearchFragment.this.getListener();
                if (listener != null) {
                    // The suggestion uses the stored, trimmed keyword as of the click. That is ""
                    // before any updateKeywordLabels call.
                    listener.onBrokerSearch(new BrokerSuggestion(keyword, BrokerSearchType.NAME, null), false);
                }

            }
        });
        ((LinearLayout)this.findCachedView(R.id.brokerSearchLoc)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                BrokerSearchFragment.BrokerSearchListener listener = BrokerSearchFragment.this.getListener();
                if (listener != null) {
                    // Same as the name row, but tagged LOCATION; false is the fromRecentSearch
                    // flag.
                    listener.onBrokerSearch(new BrokerSuggestion(keyword, BrokerSearchType.LOCATION, null), false);
                }

            }
        });
    }

    public final void updateKeywordLabels(String keyword) {
        Intrinsics.checkNotNullParameter(keyword, "keyword");
        // Only the stored copy is trimmed, and the labels below use the keyword as passed. For
        // example, " abc " is stored as "abc" but inserted untrimmed.
        this.keyword = StringsKt.trim(keyword).toString();
        TextView textView = (TextView)this.findCachedView(R.id.brokerSearchNameTV);
        Intrinsics.checkNotNullExpressionValue(textView, "brokerSearchNameTV");
        // htmlEncode escapes the keyword before it goes into the string resource. Characters such
        // as < or & in the user's text then show as typed, while any markup in the resource itself
        // is still rendered by fromHtml. If the view does not exist yet, the lookup gives null and
        // the null check throws.
        textView.setText(HtmlCompat.fromHtml(this.getResources().getString(2131820621, new Object[]{TextUtils.htmlEncode(keyword)}), 0));
        textView = (TextView)this.findCachedView(R.id.brokerSearchLocTV);
        Intrinsics.checkNotNullExpressionValue(textView, "brokerSearchLocTV");
        textView.setText(HtmlCompat.fromHtml(this.getResources().getString(2131820620, new Object[]{TextUtils.htmlEncode(keyword)}), 0));
    }

    public View findCachedView(int id) {
        if (this.cache == null) {
            this.cache = new HashMap();
        }

        View root;
        View view;
        if ((view = (View)this.cache.get(id)) == null) {
            root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.cache.put(id, view);
        }

        return view;
    }

    public void clearCache() {
        if (this.cache != null) {
            this.cache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCache();
    }

    public BrokerSearchFragment() {
        this.keyword = "";
    }

    public interface BrokerSearchListener {
        void onBrokerSearch(BrokerSuggestion suggestion, boolean fromRecentSearch);
    }
}
