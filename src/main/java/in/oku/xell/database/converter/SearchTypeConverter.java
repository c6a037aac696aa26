/*
 * Converts the two search enums to integer columns and back for Room: writes store getValue(), and
 * reads rebuild the enum from fixed numeric cases.
 */
package in.oku.xell.database.converter;

import androidx.room.TypeConverter;

import in.oku.xell.database.entity.BrokerSearchType;

import unnamed.SearchType;

public final class SearchTypeConverter {
    @TypeConverter
    public final int fromSearchType(SearchType searchType) {
        return searchType.getValue();
    }

    @TypeConverter
    public final SearchType toSearchType(int value) {
        SearchType searchType;
        // 1 gives BUY and 2 gives RENT; any other number, such as 0 or 7, falls to BROKER.
        switch (value) {
            case 1:
                searchType = SearchType.BUY;
                break;
            case 2:
                searchType = SearchType.RENT;
                break;
            default:
                searchType = SearchType.BROKER;
        }

        return searchType;
    }

    @TypeConverter
    public final int fromBrokerSearchType(BrokerSearchType searchType) {
        return searchType.getValue();
    }

    @TypeConverter
    public final BrokerSearchType toBrokerSearchType(int value) {
        // Only 1 reads back as NAME; any other number becomes LOCATION.
        return value != 1 ? BrokerSearchType.LOCATION : BrokerSearchType.NAME;
    }
}
