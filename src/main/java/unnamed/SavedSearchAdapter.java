/*
 * Shows saved property searches in a RecyclerView with two kinds of row: keyword searches and all
 * the rest. getItemViewType returns 2 when the row's suggestion is a keyword and 1 otherwise.
 * onCreateViewHolder inflates a layout by that type, and onBindViewHolder repeats the same test to
 * pick which holder to cast to, so the two must stay in step. Regular rows show the suggestion
 * text, its type, an icon and a one-line summary built from the stored preference JSON; keyword
 * rows show the suggestion with an optional category. Taps on either kind go to the optional
 * SavedSearchListener.
 */
package unnamed;

import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.oku.xell.database.entity.BroexPropertySearch;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class SavedSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private SavedSearchAdapter.SavedSearchListener listener;
    /**
     * Held by reference; the adapter reads it on every count, type and bind call.
     */
    private final List<BroexPropertySearch> searches;

    public final SavedSearchAdapter.SavedSearchListener getListener() {
        return this.listener;
    }

    public final void setListener(SavedSearchAdapter.SavedSearchListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View view;
        // Any type other than 2 falls through to the regular row layout.
        if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(2131558588, parent, false);
            Intrinsics.checkNotNullExpressionValue(view, "view");
            return (RecyclerView.ViewHolder)(new SavedSearchAdapter.KeywordViewHolder(view));
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(2131558724, parent, false);
            Intrinsics.checkNotNullExpressionValue(view, "view");
            return (RecyclerView.ViewHolder)(new SavedSearchAdapter.SavedSearchViewHolder(view));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        BroexPropertySearch savedSearch = this.searches.get(position);
        if (this.getItemViewType(position) == 2) {
            ((SavedSearchAdapter.KeywordViewHolder)holder).bindKeyword(savedSearch);
        } else {
            ((SavedSearchAdapter.SavedSearchViewHolder)holder).bindSavedSearch(savedSearch);
        }

    }

    @Override
    public int getItemCount() {
        return this.searches.size();
    }

    @Override
    public int getItemViewType(int position) {
        return this.searches.get(position).getSuggestion().isKeyword() ? 2 : 1;
    }

    public SavedSearchAdapter(List<BroexPropertySearch> savedSearches) {
        super();
        Intrinsics.checkNotNullParameter(savedSearches, "savedSearches");
        this.searches = savedSearches;
    }

    public final class SavedSearchViewHolder extends RecyclerView.ViewHolder {
        private final View itemView;

        private final int iconResourceFor(String type) {
            // The match is exact and case-sensitive: "Project" gets one icon, and anything else,
            // null included, gets the other.
            return Intrinsics.areEqual(type, "Project") ? 2131231244 : 2131231243;
        }

        /**
         * Returns "" for null or empty JSON. Otherwise it collects up to three parts in this
         * order, joined with " | ": the category display name, then bhk or else a floor-size
         * range, then a price range. For example,
         * {"category":"c","bhk":"2","min_price":"1500000","max_price":"2500000.7"} gives the
         * capitalized display name of c, then "2", then the formatted 1500000 and 2500000 joined
         * by " - ".
         */
        private final String buildPreferenceSummary(String prefJson) {
            try {
                if (prefJson != null && prefJson.length() != 0) {
                    String minPriceString = "";
                    String maxPriceString = "";
                    List summaryParts = new ArrayList();
                    JSONObject prefs = new JSONObject(prefJson);
                    String category = prefs.optString("category", null);
                    String bhk = prefs.optString("bhk", null);
                    String minFloorSize = prefs.optString("min_floorsize", null);
                    String maxFloorSize = prefs.optString("max_floorsize", null);
                    if (prefs.has("min_price")) {
                        // The price is parsed as a double and cast to int, which drops the
                        // fraction; values beyond the int range become Integer.MAX_VALUE or
                        // MIN_VALUE. A non-numeric value throws NumberFormatException.
                        minPriceString = PriceFormatter.getInstance().formatPrice((int)Double.parseDouble(prefs.optString("min_price", "")));
                    }

                    if (prefs.has("max_price")) {
                        maxPriceString = PriceFormatter.getInstance().formatPrice((int)Double.parseDouble(prefs.optString("max_price", "")));
                    }

                    if (category != null) {
                        summaryParts.add(StringsKt.capitalize(PriceFormatter.getInstance().getCategoryDisplayName(category)));
                    }

                    // bhk takes precedence over floor size, and the floor range is added only when
                    // both ends are present.
                    if (bhk != null) {
                        summaryParts.add(String.valueOf(bhk));
                    } else if (minFloorSize != null && maxFloorSize != null) {
                        summaryParts.add(minFloorSize + " - " + maxFloorSize);
                    }

                    // The price range needs both formatted strings to be non-empty, so a lone min
                    // or max price is dropped.
                    if (!TextUtils.isEmpty(minPriceString) && !TextUtils.isEmpty(maxPriceString)) {
                        summaryParts.add(minPriceString + " - " + maxPriceString);
                    }

                    // A limit of -1 means no truncation, so the "..." marker never appears.
                    return CollectionsKt.joinToString(summaryParts, " | ", "", "", -1, "...", null);
                } else {
                    return "";
                }
            } catch (Throwable error) {
                // Invalid JSON or a bad price reaches the caller unchanged instead of being
                // swallowed, so a malformed saved search fails the bind.
                throw sneakyThrow(error);
            }
        }

        // Rethrows checked exceptions such as JSONException without declaring them
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

        public final void bindSavedSearch(final BroexPropertySearch search) {
            Intrinsics.checkNotNullParameter(search, "search");
            // The summary is built first, so a parse error throws before any view of this row is
            // updated.
            String prefSummary = this.buildPreferenceSummary(search.getPrefJson());
            TextView textView = (TextView)this.itemView.findViewById(R.id.titleTV);
            Intrinsics.checkNotNullExpressionValue(textView, "titleTV");
            textView.setText(search.getSuggestion().getSuggestion());
            textView = (TextView)this.itemView.findViewById(R.id.subtextTV);
            Intrinsics.checkNotNullExpressionValue(textView, "subtextTV");
            textView.setText(search.getSuggestion().getType());
            // When the summary is empty, prefTV is cleared so it holds no text from an earlier
            // bind.
            textView = (TextView)this.itemView.findViewById(R.id.prefTV);
            Intrinsics.checkNotNullExpressionValue(textView, "prefTV");
            if (prefSummary.length() > 0) {
                textView.setText(prefSummary);
            } else {
                textView.setText("");
            }

            ((ImageView)this.itemView.findViewById(R.id.searchTypeIcon)).setImageResource(this.iconResourceFor(search.getSuggestion().getType()));
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    SavedSearchAdapter.SavedSearchListener listener = SavedSearchAdapter.this.getListener();
                    if (listener != null) {
                        listener.onSavedSearchClick(search);
                    }

                }
            });
        }

        public SavedSearchViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "view");
            this.itemView = itemView;
        }
    }

    public final class KeywordViewHolder extends RecyclerView.ViewHolder {
        private final View itemView;

        /**
         * The category comes from the "c" field of the suggestion's location JSON. Any Exception
         * while parsing is logged, and the row then falls back to the bare suggestion. For
         * example, suggestion "abc" with location {"c":"x"} shows "abc - x".
         */
        public final void bindKeyword(final BroexPropertySearch search) {
            Intrinsics.checkNotNullParameter(search, "search");
            String category = null;

            String text;
            try {
                JSONObject location = new JSONObject(search.getSuggestion().getLocation());
                category = location.optString("c", (String)null);
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }

            if (category == null || category.length() == 0) {
                text = search.getSuggestion().getSuggestion();
            } else {
                text = search.getSuggestion().getSuggestion() + " - " + category;
            }

            TextView keywordView = (TextView)this.itemView.findViewById(R.id.keywordTV);
            // Typeface and text color are set on every bind. This is the same layout resource that
            // SearchSuggestionAdapter inflates for its keyword rows.
            keywordView.setTypeface(Typeface.DEFAULT);
            keywordView.setTextColor(keywordView.getResources().getColor(2131099656));
            keywordView.setText(text);
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    SavedSearchAdapter.SavedSearchListener listener = SavedSearchAdapter.this.getListener();
                    if (listener != null) {
                        listener.onSavedSearchClick(search);
                    }

                }
            });
        }

        public KeywordViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "view");
            this.itemView = itemView;
        }
    }

    public interface SavedSearchListener {
        void onSavedSearchClick(BroexPropertySearch search);
    }
}
