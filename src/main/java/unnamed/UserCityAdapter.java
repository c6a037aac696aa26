/*
 * Lists cities in a RecyclerView, each row showing the name and a selected or unselected icon;
 * tapping a row toggles that city. Selection lives on the City objects themselves via isUserCity,
 * so a toggle changes the list passed to setCities. The adapter keeps a running count of selected
 * cities: setCities recomputes it in full, and each tap changes it by one and reports the new
 * count to an optional CityCountCallback. getUserCities rebuilds the selected list from the flags
 * when asked.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import in.oku.xell.database.entity.City;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class UserCityAdapter extends RecyclerView.Adapter {
   /**
    * Starts as an empty list, so getItemCount is 0 until setCities.
    */
   private List<City> cities;
   /**
    * Running count; it matches the flags only while selection changes only through row taps after
    * setCities.
    */
   private int userCityCount;
   private CityCountCallback countCallback;
   private final Context context;

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // Holders always come from inflateViewHolder, so the cast matches.
      this.bindViewHolder((UserCityAdapter.CityViewHolder)holder, position);
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return (RecyclerView.ViewHolder)this.inflateViewHolder(parent, viewType);
   }

   public UserCityAdapter.CityViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
      Intrinsics.checkParameterIsNotNull(parent, "parent");
      // Inflates without attaching; RecyclerView attaches the row itself.
      View view = LayoutInflater.from(parent.getContext()).inflate(2131558484, parent, false);
      Intrinsics.checkExpressionValueIsNotNull(view, "view");
      return new UserCityAdapter.CityViewHolder(view);
   }

   public void bindViewHolder(UserCityAdapter.CityViewHolder holder, int position) {
      Intrinsics.checkParameterIsNotNull(holder, "holder");
      // Each bind installs a new click listener on the recycled row, replacing the old one, so a
      // tap acts on the city bound now.
      holder.bindCity(this.cities.get(position));
   }

   @Override
   public int getItemCount() {
      return this.cities.size();
   }

   /**
    * Counts cities with isUserCity set; for example, 5 cities with 2 selected give 2.
    */
   public final int countUserCities() {
      Iterable cityIterable = this.cities;
      Collection userCities = new ArrayList();

      Iterator iterator = cityIterable.iterator();
      while(iterator.hasNext()) {
         Object element = iterator.next();
         City city = (City)element;
         if(city.isUserCity()) {
            userCities.add(element);
         }
      }

      return ((List)userCities).size();
   }

   public final Context getContext() {
      return this.context;
   }

   public final void setCountCallback(CityCountCallback callback) {
      Intrinsics.checkParameterIsNotNull(callback, "callback");
      this.countCallback = callback;
   }

   /**
    * Recomputes the count from the new list but triggers neither a list refresh nor the count
    * callback; callers must refresh the view themselves.
    */
   public final void setCities(List<City> areaData) {
      Intrinsics.checkParameterIsNotNull(areaData, "areaData");
      this.cities = areaData;
      this.userCityCount = this.countUserCities();
   }

   /**
    * Reads the flags at call time, so the result reflects every toggle made so far.
    */
   public final List<City> getUserCities() {
      Iterable cityIterable = this.cities;
      Collection userCities = new ArrayList();

      Iterator iterator = cityIterable.iterator();
      while(iterator.hasNext()) {
         Object element = iterator.next();
         City city = (City)element;
         if(city.isUserCity()) {
            userCities.add(element);
         }
      }

      return (List)userCities;
   }

   public UserCityAdapter(Context context) {
      super();
      Intrinsics.checkParameterIsNotNull(context, "context");
      this.context = context;
      this.cities = CollectionsKt.emptyList();
   }

   public final class CityViewHolder extends RecyclerView.ViewHolder {
      private final TextView nameView;
      private City city;
      private final ImageView selectionView;

      /**
       * Stores the city so the click listener reads the holder's current city when tapped rather
       * than the one seen at bind time.
       */
      public final void bindCity(City city) {
         Intrinsics.checkParameterIsNotNull(city, "city");
         this.city = city;
         TextView nameView = this.nameView;
         City boundCity = this.city;
         if(boundCity == null) {
            Intrinsics.throwNpe();
         }

         nameView.setText(boundCity.getCityName());
         boundCity = this.city;
         if(boundCity == null) {
            Intrinsics.throwNpe();
         }

         // The icon follows the stored flag, so a recycled row never keeps the previous city's
         // state.
         if(boundCity.isUserCity()) {
            this.showSelectedIcon();
         } else {
            this.showUnselectedIcon();
         }

         // Toggles the city's selection and reports the new count of selected cities.
         this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
               City selectedCity = UserCityAdapter.CityViewHolder.this.getCity();
               if(selectedCity == null) {
                  Intrinsics.throwNpe();
               }

               // Deselect path: the icon changes, the flag is cleared and the count drops by one;
               // for example, 3 becomes 2 and the callback gets 2.
               if(selectedCity.isUserCity()) {
                  UserCityAdapter.CityViewHolder.this.showUnselectedIcon();
                  selectedCity = UserCityAdapter.CityViewHolder.this.getCity();
                  if(selectedCity == null) {
                     Intrinsics.throwNpe();
                  }

                  selectedCity.setUserCity(false);
                  userCityCount--;
                  CityCountCallback callback = countCallback;
                  if(callback != null) {
                     callback.onUserCityCountChanged(userCityCount);
                  }
               } else {
                  selectedCity = UserCityAdapter.CityViewHolder.this.getCity();
                  if(selectedCity == null) {
                     Intrinsics.throwNpe();
                  }

                  // Select path: the flag is set, the icon changes and the count rises by one; for
                  // example, 2 becomes 3 and 3 is reported.
                  selectedCity.setUserCity(true);
                  UserCityAdapter.CityViewHolder.this.showSelectedIcon();
                  userCityCount++;
                  CityCountCallback callback = countCallback;
                  if(callback != null) {
                     callback.onUserCityCountChanged(userCityCount);
                  }
               }

            }
         });
      }

      public final City getCity() {
         return this.city;
      }

      /**
       * Loads a fixed drawable through the adapter's context each time it is shown.
       */
      public final void showSelectedIcon() {
         Drawable icon = ContextCompat.getDrawable(UserCityAdapter.this.getContext(), 2131231248);
         this.selectionView.setImageDrawable(icon);
      }

      public final void showUnselectedIcon() {
         Drawable icon = ContextCompat.getDrawable(UserCityAdapter.this.getContext(), 2131231088);
         this.selectionView.setImageDrawable(icon);
      }

      /**
       * Finds the name and icon views once per holder, so binding never searches the row layout.
       */
      public CityViewHolder(View view) {
         super(view);
         Intrinsics.checkParameterIsNotNull(view, "view");
         TextView nameView = (TextView)view.findViewById(R.id.businessAreaTV);
         Intrinsics.checkExpressionValueIsNotNull(nameView, "view.businessAreaTV");
         this.nameView = nameView;
         ImageView selectionView = (ImageView)view.findViewById(R.id.selectionIcon);
         Intrinsics.checkExpressionValueIsNotNull(selectionView, "view.selectionIcon");
         this.selectionView = selectionView;
      }
   }
}
