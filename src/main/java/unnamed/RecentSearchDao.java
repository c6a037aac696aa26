package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import in.oku.entity.RecentSearchEntity;

import java.util.ArrayList;

/**
 * Data access object for the <b>recent</b> table (최근 검색 기록).
 *
 * <p>type별로 레코드 수가 4건을 넘으면 가장 오래된 기록을 삭제합니다.</p>
 *
 * <p><b>중복 방지</b>: 동일한 location + type 조합이
 * 이미 존재하면 기존 레코드를 삭제한 후 새로 삽입합니다.</p>
 */
public class RecentSearchDao {

    /**
     * 해당 type 컬럼 값의 레코드 수를 반환합니다.
     *
     * <p>deleteDuplicateAndTrim 내부에서 4건 초과 여부 판단에 사용됩니다.</p>
     *
     * @param context 애플리케이션 컨텍스트
     * @param mtype   조회할 타입
     * @return 해당 타입의 최근 검색 레코드 수
     */
    public static int countByType(Context context, String mtype) {
        SQLiteDatabase database = BroexDatabaseHelper.readableDb(context);
        // All columns are selected only to count the rows of this type.
        String countQuery = "SELECT *  FROM recent WHERE type=?;";
        Cursor cursor = database.rawQuery(countQuery, new String[]{String.valueOf(mtype)});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * 최근 검색 기록 1건을 저장합니다.
     *
     * <p>처리 순서:</p>
     * <ol>
     *   <li>deleteDuplicateAndTrim 호출: 중복 location 삭제 + 4건 초과 시 오래된 것 삭제</li>
     *   <li>CONFLICT_REPLACE로 row 삽입</li>
     * </ol>
     *
     * @param context         애플리케이션 컨텍스트
     * @param recentSearch    저장할 RecentSearchEntity (type, city, location, displayLocation)
     * @param stringTimestamp 미사용 파라미터 (타임스탬프는 entity에서 읽음)
     */
    public static void saveRecentSearch(Context context, RecentSearchEntity recentSearch, String stringTimestamp) {
        SQLiteDatabase database = BroexDatabaseHelper.writableDb(context);

        // 저장 전 중복 제거 + 초과분 삭제
        deleteDuplicateAndTrim(context, recentSearch);
        try {
            ContentValues values = new ContentValues();
            values.put("type", recentSearch.getType());
            values.put("city", recentSearch.getCity());
            values.put("location", recentSearch.getLocation());
            values.put("dlocation", recentSearch.getDisplayLocation());
            values.put("timestamp", recentSearch.getTimestamp());
            // The stored timestamp comes from the entity, not from the stringTimestamp argument.
            database.insertWithOnConflict("recent", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 해당 타입 중 가장 오래된 레코드의 timestamp를 반환합니다.
     *
     * <p>deleteDuplicateAndTrim에서 TRIM 쿼리의 임계값으로 사용됩니다.</p>
     *
     * @param context 애플리케이션 컨텍스트
     * @param mtype   기준이 되는 타입
     * @return 가장 오래된 레코드의 timestamp; 없으면 0
     */
    public static long getOldestTimestamp(Context context, String mtype) {
        SQLiteDatabase database = BroexDatabaseHelper.readableDb(context);
        // The first row in ascending order is the minimum. With no rows the result is 0.
        String query = "SELECT timestamp FROM recent WHERE type=? ORDER BY timestamp ASC";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(mtype)});

        long timestamp = 0;
        if (cursor.moveToFirst()) {
            timestamp = cursor.getLong(0);
            cursor.close();
            return timestamp;
        }
        cursor.close();
        return timestamp;
    }

    /**
     * 새 검색 저장 전 중복 및 초과 레코드를 정리합니다.
     *
     * <p>처리 조건:</p>
     * <ol>
     *   <li>같은 location + type 레코드가 이미 존재하면 삭제</li>
     *   <li>해당 type의 레코드가 4건 초과하면 가장 오래된 레코드를 삭제</li>
     * </ol>
     *
     * @param context     애플리케이션 컨텍스트
     * @param searchEntry 저장될 RecentSearchEntity
     */
    public static void deleteDuplicateAndTrim(Context context, RecentSearchEntity searchEntry) {
        SQLiteDatabase database = BroexDatabaseHelper.writableDb(context);
        try {
            // 1. 동일 location + type 기존 레코드 삭제
            String condition = "location= ? AND type=?";
            database.delete("recent", condition,
                    new String[]{String.valueOf(searchEntry.getLocation()), String.valueOf(searchEntry.getType())});

            // 2. type별 레코드가 4건 초과 시 가장 오래된 것 삭제
            int count = countByType(context, searchEntry.getType());
            // The trim removes every row of this type whose timestamp equals the minimum. That is
            // one row per call unless timestamps tie, so 7 rows only drop to 6.
            if (count > 4) {
                // 가장 오래된 timestamp 이하의 레코드 삭제
                String trimQuery = "DELETE FROM  recent WHERE timestamp<= "
                        + getOldestTimestamp(context, searchEntry.getType()) + " AND type=?";
                database.execSQL(trimQuery, new Object[]{String.valueOf(searchEntry.getType())});
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 해당 타입의 최근 검색 기록 전체를 반환합니다.
     *
     * @param context 애플리케이션 컨텍스트
     * @param mtype   조회할 타입
     * @return RecentSearchEntity 리스트
     */
    public static ArrayList<RecentSearchEntity> getRecentSearches(Context context, String mtype) {
        ArrayList<RecentSearchEntity> arrayList = new ArrayList<RecentSearchEntity>();
        SQLiteDatabase database = BroexDatabaseHelper.readableDb(context);
        // There is no ORDER BY, so the list order is not defined.
        String query = "SELECT type,city,location,dlocation,timestamp FROM recent where type=?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(mtype)});
        if (cursor.moveToFirst()) {
            do {
                arrayList.add(new RecentSearchEntity(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getLong(4)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return arrayList;
    }

    /**
     * timestamp를 기준으로 최근 검색 기록 1건을 조회합니다.
     *
     * @param context   애플리케이션 컨텍스트
     * @param timestamp 조회할 기록의 타임스탬프
     * @return RecentSearchEntity; 없으면 null
     */
    public static RecentSearchEntity getRecentSearchByTimestamp(Context context, long timestamp) {
        RecentSearchEntity recentSearch;
        SQLiteDatabase database = BroexDatabaseHelper.readableDb(context);
        // Only type, city and location are filled in. dlocation and timestamp stay at the entity's
        // defaults.
        String selectQuery = "SELECT  type,city,location FROM recent WHERE timestamp=" + timestamp + ";";
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            recentSearch = new RecentSearchEntity();
            recentSearch.setType(cursor.getString(0));
            recentSearch.setCity(cursor.getString(1));
            recentSearch.setLocation(cursor.getString(2));
        } else {
            recentSearch = null;
        }
        cursor.close();
        return recentSearch;
    }

    /**
     * 특정 타임스탬프의 최근 검색 기록을 현재 시각으로 갱신합니다.
     *
     * @param context   애플리케이션 컨텍스트
     * @param timestamp 갱신할 기록의 현재 타임스탬프
     */
    public static void refreshTimestamp(Context context, long timestamp) {
        SQLiteDatabase sqldb = BroexDatabaseHelper.writableDb(context);
        try {
            ContentValues values = new ContentValues();
            values.put("timestamp", TimeUtils.now()); // 현재 시각으로 업데이트
            // Rows are matched by timestamp alone, across all types, so every row with that exact
            // value moves to now. That makes them the newest and the last to be trimmed.
            sqldb.update("recent", values, "timestamp='" + timestamp + "'", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
