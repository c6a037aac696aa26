/*
 * Shows a list of BrokerSuggestion rows in a RecyclerView and reports a tapped row to a
 * BrokerSearchListener. The list is held by reference, so a caller that changes it must notify the
 * adapter itself; getItemCount and binding read the list directly. onCreateViewHolder and
 * onBindViewHolder only forward to typed helpers. Each row's holder writes the query, the search
 * type and an icon, then routes clicks through whatever listener is set when the tap happens.
 */
package unnamed;

import kotlin.NoWhenBranchMatchedException;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.oku.xell.database.entity.BrokerSearchType;
import in.oku.xell.database.entity.BrokerSuggestion;

import java.util.List;

public final class BrokerSearchAdapter extends RecyclerView.Adapter {
    /**
     * May stay null, in which case row taps do nothing.
     */
    private BrokerSearchFragment.BrokerSearchListener listener;
    private final List<BrokerSuggestion> suggestions;

    public final BrokerSearchFragment.BrokerSearchListener getListener() {
        return this.listener;
    }

    public final void setListener(BrokerSearchFragment.BrokerSearchListener listener) {
        this.listener = listener;
    }

    public BrokerSearchAdapter.BrokerViewHolder createBrokerViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View v = LayoutInflater.from(parent.getContext()).inflate(2131558479, parent, false);
        Intrinsics.checkNotNullExpressionValue(v, "LayoutInflater.from(pare\u2026arch_item, parent, false)");
        return new BrokerSearchAdapter.BrokerViewHolder(v);
    }

    /**
     * position must be inside the list, or List.get throws.
     */
    public void bindBrokerViewHolder(BrokerSearchAdapter.BrokerViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        holder.bindSuggestion(this.suggestions.get(position));
    }

    @Override
    public int getItemCount() {
        return this.suggestions.size();
    }

    public BrokerSearchAdapter(List<BrokerSuggestion> suggestions) {
        super();
        Intrinsics.checkNotNullParameter(suggestions, "mBrokerList");
        this.suggestions = suggestions;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindBrokerViewHolder((BrokerSearchAdapter.BrokerViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (RecyclerView.ViewHolder)this.createBrokerViewHolder(parent, viewType);
    }

    public final class BrokerViewHolder extends RecyclerView.ViewHolder {
        private final View view;

        /**
         * Fills one row. It runs again whenever the holder is recycled for another position, so
         * every field, including the click listener, is overwritten each time.
         */
        public final void bindSuggestion(final BrokerSuggestion suggestion) {
            Intrinsics.checkNotNullParameter(suggestion, "suggestion");
            TextView textView = (TextView)this.view.findViewById(R.id.titleTV);
            Intrinsics.checkNotNullExpressionValue(textView, "titleTV");
            // capitalize upper-cases only the first character, so "andheri" shows as "Andheri".
            textView.setText(StringsKt.capitalize(suggestion.getQuery()));
            textView = (TextView)this.view.findViewById(R.id.typeTV);
            Intrinsics.checkNotNullExpressionValue(textView, "typeTV");
            // The type label is the enum value's toString().
            textView.setText(suggestion.getSearchTyoe().toString());
            ((ImageView)this.view.findViewById(R.id.searchTypeIcon)).setImageResource(this.iconResourceFor(suggestion.getSearchTyoe()));
            this.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // The listener is read at click time, so one set after binding still gets the
                    // tap. true is the fromRecentSearch flag; BrokerSearchFragment passes false
                    // for the suggestions it builds from the typed keyword.
                    BrokerSearchFragment.BrokerSearchListener listener = BrokerSearchAdapter.this.getListener();
                    if (listener != null) {
                        listener.onBrokerSearch(suggestion, true);
                    }

                }
            });
        }

        private final int iconResourceFor(BrokerSearchType type) {
            int iconRes;
            // Only NAME and LOCATION have icons. Any other constant throws NoWhenBranchMatchedException, and
            // a null type throws NullPointerException from the switch.
            switch (type) {
                case NAME:
                    iconRes = 2131231241;
                    break;
                case LOCATION:
                    iconRes = 2131231243;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }

            return iconRes;
        }

        public BrokerViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            this.view = view;
        }
    }
}
