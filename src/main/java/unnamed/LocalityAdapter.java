/*
 * Shows a list of Locality items in loc_near_layout rows and reports delete-icon taps to a
 * LocalityClickListener. Each bind writes the locality and city names and replaces the icon's
 * click handler, so a recycled holder always reports the locality it currently shows.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.oku.xell.R;
import in.oku.xell.model.Locality;

import java.util.List;

public final class LocalityAdapter extends RecyclerView.Adapter<LocalityAdapter.LocalityViewHolder> {

    private LocalityClickListener listener;

    private final List<Locality> localities;

    public final void setListener(LocalityClickListener listener) {
        this.listener = listener;
    }

    public LocalityAdapter(List<Locality> localities) {
        this.localities = localities;
    }

    @Override
    public LocalityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.loc_near_layout, parent, false);

        return new LocalityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LocalityViewHolder holder, int position) {
        holder.bind(localities.get(position));
    }

    @Override
    public int getItemCount() {
        return localities.size();
    }

    public interface LocalityClickListener {
        /**
         * Receives the tapped locality together with the holder's layout position at the moment of
         * the click.
         */
        void onLocalityClick(Locality locality, int position);
    }

    public final class LocalityViewHolder extends RecyclerView.ViewHolder {

        private final View view;

        public LocalityViewHolder(View view) {
            super(view);
            this.view = view;
        }

        public final void bind(final Locality locality) {
            ((TextView) view.findViewById(R.id.locNameTV)).setText(locality.getName());
            ((TextView) view.findViewById(R.id.cityNameTV)).setText(locality.getCity());

            ((ImageView) view.findViewById(R.id.deleteBtn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time and taps are ignored while it is null;
                    // getLayoutPosition is taken when the click happens rather than at bind time,
                    // so it reflects the row's place in the current layout.
                    if (listener != null) {
                        listener.onLocalityClick(locality, getLayoutPosition());
                    }
                }
            });
        }
    }
}
