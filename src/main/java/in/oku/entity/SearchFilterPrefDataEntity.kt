package `in`.oku.entity

import com.google.gson.annotations.SerializedName

// Main search filter preferences entity

data class SearchFilterPrefDataEntity(val residential: SearchFilterPrefCatHolderEntity,
                                      val commercial: SearchFilterPrefCatHolderEntity,
                                      val property_type: ArrayList<SearchFilterPrefPropertyType>,
                                      val listing_type: ArrayList<SearchFilterPrefListingType>,
                                      val bhk: SearchFilterPrefBhk,
                                      val price: SearchFilterPrefPrice,
                                      @SerializedName("rent_price") val commercialRentPrice: SearchFilterPrefPrice) {

}
