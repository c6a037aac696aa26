/*
 * Binds a list of CityDetail rows to city_card views in a RecyclerView and forwards taps on each
 * card to an EditCallback set by the caller. The list and context are kept as given, and the item
 * count is read from the list on each call. Each holder rebuilds its title and click handlers on
 * every bind, and the listener field is read when a click happens, so a listener set after binding
 * still receives events.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.oku.xell.R;
import in.oku.xell.database.view.CityDetail;

import java.util.List;

public final class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityViewHolder> {

    private EditCallback listener;

    private final List<CityDetail> cities;

    private final Context context;

    public final void setListener(EditCallback listener) {
        this.listener = listener;
    }

    public CityAdapter(Context context, List<CityDetail> cities) {
        this.context = context;
        this.cities = cities;
    }

    @Override
    public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.city_card, parent, false);

        return new CityViewHolder(view);
    }

    public final Context getContext() {
        return context;
    }

    @Override
    public void onBindViewHolder(CityViewHolder holder, int position) {
        holder.bind(cities.get(position));
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    public final class CityViewHolder extends RecyclerView.ViewHolder {

        private final View view;

        public CityViewHolder(View view) {
            super(view);
            this.view = view;
        }

        /**
         * Title is the city name, a space, then either the plural num_areas text for the locality
         * count (for 3 localities, the quantity string for 3) or the no_areas text when the count
         * is 0 or less.
         */
        public final void bind(final CityDetail cityDetail) {
            String titleText = cityDetail.getCity().getCityName() + " ";
            if (cityDetail.getLocalityCount() > 0) {
                titleText += getContext().getResources().getQuantityString(
                        R.plurals.num_areas,
                        cityDetail.getLocalityCount(),
                        cityDetail.getLocalityCount()
                );

                ((TextView) view.findViewById(R.id.cityTV)).setText(titleText);
            } else {
                titleText += getContext().getResources().getString(R.string.no_areas);

                ((TextView) view.findViewById(R.id.cityTV)).setText(titleText);
            }

            ((ImageView) view.findViewById(R.id.deleteBtn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCitySelected(cityDetail.getCity());
                    }
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCityRemoved(cityDetail.getCity());
                    }
                }
            });
        }
    }
}
