/*
 * Shows search suggestions in a RecyclerView as keyword rows (view type 2, when isKeyword is true)
 * and regular rows (type 1). onCreateViewHolder, onBindViewHolder and getItemViewType all use that
 * same test. There are two callbacks: searchSuggestionListener is required at construction and
 * never changes, while listener is optional and set later. A tap on a regular row reaches both,
 * the required one first; a tap on a keyword row reaches only the optional one.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import in.oku.entity.SearchSuggestion;

import java.util.List;

public final class SearchSuggestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Optional second callback. While it is null, regular-row taps reach only
     * searchSuggestionListener and keyword-row taps do nothing.
     */
    private SuggestionCallback listener;
    /**
     * Held by reference, so the caller's changes show only after a notify call on this adapter.
     */
    private final List<SearchSuggestion> suggestions;
    private final SuggestionCallback searchSuggestionListener;

    public final SuggestionCallback getListener() {
        return this.listener;
    }

    public final void setListener(SuggestionCallback listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View view;
        if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(2131558588, parent, false);
            Intrinsics.checkNotNullExpressionValue(view, "view");
            return (RecyclerView.ViewHolder)(new SearchSuggestionAdapter.KeywordViewHolder(view));
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(2131558722, parent, false);
            Intrinsics.checkNotNullExpressionValue(view, "view");
            return (RecyclerView.ViewHolder)(new SearchSuggestionAdapter.SuggestionViewHolder(view));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        SearchSuggestion suggestion = this.suggestions.get(position);
        if (this.getItemViewType(position) == 2) {
            ((SearchSuggestionAdapter.KeywordViewHolder)holder).bindKeyword(suggestion);
        } else {
            ((SearchSuggestionAdapter.SuggestionViewHolder)holder).bindSuggestion(suggestion);
        }

    }

    @Override
    public int getItemCount() {
        return this.suggestions.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Checked per position, so the list can mix both kinds of row in any order.
        return this.suggestions.get(position).isKeyword() ? 2 : 1;
    }

    public final SuggestionCallback getSearchSuggestionListener() {
        return this.searchSuggestionListener;
    }

    /**
     * Both arguments are null-checked up front, and the suggestions list is kept by reference.
     */
    public SearchSuggestionAdapter(List<SearchSuggestion> suggestions, SuggestionCallback mSearchSuggestionListener) {
        super();
        Intrinsics.checkNotNullParameter(suggestions, "suggestions");
        Intrinsics.checkNotNullParameter(mSearchSuggestionListener, "mSearchSuggestionListener");
        this.suggestions = suggestions;
        this.searchSuggestionListener = mSearchSuggestionListener;
    }

    public final class SuggestionViewHolder extends RecyclerView.ViewHolder {
        private final View itemView;

        public final void bindSuggestion(final SearchSuggestion suggestion) {
            Intrinsics.checkNotNullParameter(suggestion, "suggestion");
            TextView textView = (TextView)this.itemView.findViewById(R.id.suggestionTV);
            Intrinsics.checkNotNullExpressionValue(textView, "suggestionTV");
            // Suggestion and type text are set as they are, with no capitalizing or encoding.
            textView.setText(suggestion.getSuggestion());
            textView = (TextView)this.itemView.findViewById(R.id.typeTV);
            Intrinsics.checkNotNullExpressionValue(textView, "typeTV");
            textView.setText(suggestion.getType());
            // The comparison with "Project" is exact and case-sensitive; null or any other type
            // gets the second icon, the same choice SavedSearchAdapter makes.
            if (Intrinsics.areEqual("Project", suggestion.getType())) {
                ((ImageView)this.itemView.findViewById(R.id.searchTypeIcon)).setImageResource(2131231244);
            } else {
                ((ImageView)this.itemView.findViewById(R.id.searchTypeIcon)).setImageResource(2131231243);
            }

            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // Called without a null check because the constructor rejects a null callback.
                    // If both fields hold the same object, it is notified twice.
                    SearchSuggestionAdapter.this.getSearchSuggestionListener().onSuggestionSelected(suggestion);
                    SuggestionCallback listener = SearchSuggestionAdapter.this.getListener();
                    if (listener != null) {
                        listener.onSuggestionSelected(suggestion);
                    }

                }
            });
        }

        public SuggestionViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "view");
            this.itemView = itemView;
        }
    }

    public final class KeywordViewHolder extends RecyclerView.ViewHolder {
        private final View itemView;

        public final void bindKeyword(final SearchSuggestion suggestion) {
            Intrinsics.checkNotNullParameter(suggestion, "suggestion");
            TextView textView = (TextView)this.itemView.findViewById(R.id.keywordTV);
            Intrinsics.checkNotNullExpressionValue(textView, "keywordTV");
            // String.valueOf turns a null suggestion into the text "null". htmlEncode then escapes
            // the text so it shows as typed inside the string resource, whose own markup fromHtml
            // still renders.
            textView.setText(HtmlCompat.fromHtml(this.itemView.getResources().getString(2131820855, new Object[]{TextUtils.htmlEncode(String.valueOf(suggestion.getSuggestion()))}), 0));
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // Keyword rows skip searchSuggestionListener and notify only this optional
                    // listener.
                    SuggestionCallback listener = SearchSuggestionAdapter.this.getListener();
                    if (listener != null) {
                        listener.onSuggestionSelected(suggestion);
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
}
