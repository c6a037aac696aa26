package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import in.oku.entity.ImageEntity;
import in.oku.entity.PropertyEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Data access object for all read/write operations on the <b>property_new</b>
 * table. 매물(Property) CRUD 및 동기화 상태 관리를 담당합니다.
 *
 * <p><b>동기화 상태(is_sync) 값:</b>
 * <ul>
 *   <li>0 = 미동기화</li>
 *   <li>1 = 동기화 완료 또는 수정됨</li>
 *   <li>2 = 동기화 실패</li>
 *   <li>3 = 동기화 대기 중 (placeholder prop_id)</li>
 * </ul>
 */
public class PropertyDao {

    // ────────────────────────────────────────────────
    //  CREATE
    // ────────────────────────────────────────────────

    /**
     * 여러 매물을 트랜잭션 내에서 일괄 INSERT합니다.
     *
     * @param context 애플리케이션 컨텍스트
     * @param info    삽입할 PropertyEntity 목록
     */
    public static void insertProperties(Context context, ArrayList<PropertyEntity> info) {
        // All rows share one transaction. An exception while building any row, such as a null
        // getTags(), skips setTransactionSuccessful, and endTransaction then rolls back the whole
        // batch. An empty list commits nothing.
        SQLiteDatabase database = BroexDatabaseHelper.writableDb(context);
        database.beginTransaction();
        try {
            for (int i = 0; i < info.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("prop_id", info.get(i).getPropId());
                values.put("mtype", info.get(i).getMType());
                values.put("ptype", info.get(i).getPType());
                values.put("dtype", info.get(i).getDType());
                values.put("category", info.get(i).getCategory());
                values.put("city", info.get(i).getCity());
                values.put("project", info.get(i).getProject());
                values.put("project_id", info.get(i).getProject_id());
                values.put("title", info.get(i).getTitle());
                values.put("landmark", info.get(i).getLandmark());
                values.put("shortdesc", info.get(i).getShortDesc());
                values.put("tags", info.get(i).getTags().toString());
                values.put("timestamp", info.get(i).getTimestamp());
                values.put("is_sync", info.get(i).getIsSync());
                values.put("imageCount", info.get(i).getNoOfImage());
                // insertWithOnConflict reports an SQL failure by returning -1, not by throwing, so
                // one failed row does not undo the others. On a key conflict, CONFLICT_REPLACE
                // deletes the existing row and inserts this one.
                database.insertWithOnConflict("property_new", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 단일 매물을 INSERT합니다. 삽입된 row ID 또는 오류 시 -1을 반환합니다.
     *
     * @param context 애플리케이션 컨텍스트
     * @param info    삽입할 PropertyEntity 인스턴스
     * @return 삽입된 row ID, 실패 시 -1
     */
    public static long insertProperty(Context context, PropertyEntity info) {
        SQLiteDatabase database = BroexDatabaseHelper.writableDb(context);
        long rowId;
        database.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            // An id of 0 means "not assigned yet". The column is left out so the database supplies
            // it. A non-zero id together with CONFLICT_REPLACE overwrites any row that already has
            // that id.
            if (info.getId() != 0) {
                values.put("id", info.getId());
            }
            values.put("prop_id", info.getPropId());
            values.put("mtype", info.getMType());
            values.put("ptype", info.getPType());
            values.put("dtype", info.getDType());
            values.put("category", info.getCategory());
            values.put("city", info.getCity());
            values.put("project", info.getProject());
            values.put("project_id", info.getProject_id());
            values.put("title", info.getTitle());
            values.put("landmark", info.getLandmark());
            values.put("shortdesc", info.getShortDesc());
            values.put("tags", info.getTags().toString());
            values.put("timestamp", info.getTimestamp());
            values.put("is_sync", info.getIsSync());
            values.put("imageCount", info.getNoOfImage());
            // The result is -1 either when the insert itself fails or when the catch below runs.
            // The catch runs before setTransactionSuccessful, so that write is rolled back.
            rowId = database.insertWithOnConflict("property_new", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            rowId = -1;
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return rowId;
    }

    // ────────────────────────────────────────────────
    //  READ – Single
    // ────────────────────────────────────────────────

    /**
     * 매물의 짧은 가격 문자열을 생성합니다.
     * 형식: "₹ price • rate/단위" (기호는 URL 인코딩된 형태)
     *
     * @param tags PropertyEntity.getTags()가 반환하는 JSON 객체
     * @return 짧은 가격 문자열; 오류 시 ""
     */
    public static String buildPriceString(JSONObject tags) {
        // The rate unit is the second space-separated word of plotsize, falling back to floorsize.
        // For example, "1200 sqft" gives "sqft". getString throws when the key is absent, which
        // triggers the fallback. A plotsize with a single word sets "" and does not fall back.
        String priceString = "";
        String per = "";

        try {
            // plotsize 우선, 없으면 floorsize에서 면적 단위 추출
            String[] num = tags.getString("plotsize").split(" ");
            if (num.length > 1) per = num[1]; else per = "";
        } catch (Exception e) {
            try {
                String[] num1 = tags.getString("floorsize").split(" ");
                if (num1.length > 1) per = num1[1]; else per = "";
            } catch (Exception ex) {
                per = "";
            }
        }

        try {
            if (tags.has("price")) {
                String tam = tags.getString("price");
                if (tam != null && !tam.isEmpty()) {
                    // The symbols are written percent-encoded, so the result must be URL-decoded
                    // before display. With price "50 L", rate "4000" and plotsize "1200 sqft", the
                    // result is "%E2%82%B9 50 L %E2%80%A2 4000/sqft". With rate but no price, the
                    // string starts with a space. With no unit, it ends in "/".
                    priceString += "%E2%82%B9 " + tam; // ₹ 기호
                }
            }
            if (tags.has("rate")) {
                String rate = tags.getString("rate");
                if (rate != null && !rate.isEmpty()) {
                    priceString += " %E2%80%A2 " + rate + "/" + per; // • 기호
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any JSON error, including null tags, discards the partial text and returns "".
            return "";
        }

        return priceString;
    }

    /**
     * 단일 매물의 JSON 표현을 조회합니다.
     * project, short_description, price 필드를 포함합니다.
     *
     * @param context 애플리케이션 컨텍스트
     * @param prop_id 조회할 매물의 prop_id
     * @return project, short_description, price를 포함한 JSON 문자열; 없으면 ""
     */
    public static String getPropertyJson(Context context, String prop_id) {
        SQLiteDatabase database = BroexDatabaseHelper.writableDb(context);
        database.beginTransaction();

        JSONObject propInfo = new JSONObject();
        String propInfoStr = "";
        Cursor cursor = null;
        try {
            String query = "SELECT  project,shortdesc,tags FROM property_new WHERE prop_id=?;";

            // Only the first matching row is used if several rows share the prop_id.
            cursor = database.rawQuery(query, new String[]{String.valueOf(prop_id)});
            if (cursor.moveToFirst()) {
                // project 필드
                propInfo.put("project", cursor.getString(0));
                // short_description 필드
                propInfo.put("short_description", cursor.getString(1));
                // price 필드: tags JSON String을 파싱해서 buildPriceString으로 변환
                propInfo.put("price", buildPriceString(new JSONObject(cursor.getString(2))));

                // The string is built only after all three puts succeed. Tags that fail to parse
                // therefore leave the result as "", never a partial object.
                propInfoStr = propInfo.toString();
            } else {
                propInfoStr = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            database.endTransaction();
        }
        return propInfoStr;
    }

    /**
     * prop_id로 INTEGER PK <code>id</code> 값을 조회합니다.
     *
     * @param context 애플리케이션 컨텍스트
     * @param prop_id 조회할 매물의 prop_id
     * @return INTEGER PK 값; 없으면 0
     */
    public static long getIdByPropId(Context context, String prop_id) {
        // 0 means "not found", matching insertProperty, which treats id 0 as unassigned. If
        // several rows share the prop_id, which id comes back is not defined.
        String query = "SELECT  id FROM property_new WHERE prop_id= ?;";
        Cursor cursor = BroexDatabaseHelper.readableDb(context).rawQuery(query, new String[]{String.valueOf(prop_id)});
        long id = 0;
        if (cursor.moveToFirst()) {
            id = cursor.getLong(0);
            cursor.close();
        } else {
            cursor.close();
        }
        return id;
    }

    /**
     * 특정 매물 타입(mtype)에 해당하는 prop_id 배열을 JSONArray로 반환합니다.
     *
     * @param context 애플리케이션 컨텍스트
     * @param mtype   조회할 매물 타입
     * @return prop_id 문자열로 이루어진 JSONArray
     */
    public static JSONArray getPropIdsByMType(Context context, String mtype) {
        JSONArray JSONArray = new JSONArray();
        String query = "SELECT prop_id FROM property_new WHERE mtype=?";
        Cursor cursor = BroexDatabaseHelper.readableDb(context).rawQuery(query, new String[]{String.valueOf(mtype)});
        if (cursor.moveToFirst()) {
            do {
                JSONArray.put(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return JSONArray;
    }

    /**
     * INTEGER PK <code>id</code>로 단일 매물의 전체 엔티티를 조회합니다.
     * SharedPreferences에서 현재 로그인 사용자 ID/이름도 함께 설정합니다.
     *
     * @param context 애플리케이션 컨텍스트
     * @param id      조회할 매물의 INTEGER PK
     * @return 완전히 채워진 PropertyEntity; 없으면 null
     */
    public static PropertyEntity getProperty(Context context, long id) {
        // The user id and name come from preferences, not the table. The defaults are "0" and ""
        // when no user is stored.
        String userId = PrefDataHandler.getInstance().getPrefs().getString("user_id", "0");
        String userName = PrefDataHandler.getInstance().getPrefs().getString("user_name", "");

        PropertyEntity info;
        // The cursor indexes below follow this SELECT list, and dtype comes before ptype here,
        // unlike the insert order. Adding or reordering columns means shifting every getX index.
        String query = "SELECT  prop_id,mtype,dtype,ptype,category,city,project,project_id,landmark,title,shortdesc,tags,timestamp,is_sync,imageCount FROM property_new WHERE id="
                + id + ";";
        Cursor cursor = BroexDatabaseHelper.readableDb(context).rawQuery(query, null);
        if (cursor.moveToFirst()) {
            String tg = cursor.getString(11);
            JSONObject object = new JSONObject();
            // Unparseable or null tags become an empty JSONObject here. getPropertiesPage and
            // queryPropertyList pass null instead.
            try {
                object = new JSONObject(tg);
            } catch (Exception e) {
            }
            info = new PropertyEntity(id, object);
            info.setPropId(cursor.getString(0));
            info.setMType(cursor.getString(1));
            info.setDType(cursor.getString(2));
            info.setPType(cursor.getString(3));
            info.setCategory(cursor.getString(4));
            info.setCity(cursor.getString(5));
            info.setProject(cursor.getString(6));
            info.setProject_id(cursor.getLong(7));
            info.setLanmark(cursor.getString(8));
            info.setTitle(cursor.getString(9));
            info.setShortDesc(cursor.getString(10));
            info.setTimestamp(cursor.getLong(12));
            info.setIsSync(cursor.getInt(13));
            info.setNoOfImage(cursor.getInt(14));
            info.setUserId(userId);
            info.setUserName(userName);
            ArrayList<ImageEntity> imgNameList = ImageDao.getImages(context, false, id);
            // The image list is set only when non-empty. Otherwise the entity keeps whatever its
            // constructor gave it.
            if (imgNameList.size() > 0)
                info.setImagesEntityList(imgNameList);
        } else {
            info = null;
        }
        cursor.close();
        return info;
    }

    /**
     * INTEGER PK <code>id</code> 기준으로 완전한 업데이트를 수행합니다.
     *
     * @param context 애플리케이션 컨텍스트
     * @param id      업데이트할 매물의 PK
     * @param entity  새 데이터를 담은 PropertyEntity
     */
    public static void updateProperty(Context context, long id, PropertyEntity entity) {
        SQLiteDatabase sqldb = BroexDatabaseHelper.writableDb(context);
        try {
            ContentValues values = new ContentValues();
            values.put("prop_id", entity.getPropId());
            values.put("mtype", entity.getMType());
            values.put("dtype", entity.getDType());
            values.put("ptype", entity.getPType());
            values.put("category", entity.getCategory());
            values.put("title", entity.getTitle());
            values.put("shortdesc", entity.getShortDesc());
            values.put("city", entity.getCity());
            values.put("project", entity.getProject());
            values.put("project_id", entity.getProject_id());
            values.put("landmark", entity.getLandmark());
            values.put("tags", entity.getTags().toString());
            values.put("timestamp", TimeUtils.now());
            // Forcing is_sync to 1 takes the row out of the is_sync=0 set that
            // getUnsyncedPropertyJson reads. The timestamp is also reset to now rather than taken
            // from the entity.
            values.put("is_sync", 1);
            values.put("imageCount", entity.getNoOfImage());
            sqldb.update("property_new", values, "id=" + id, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * prop_id 기준으로 매물 정보를 업데이트합니다.
     * (prop_id는 PK가 아니므로 WHERE prop_id= ... 사용)
     *
     * @param context 애플리케이션 컨텍스트
     * @param info    업데이트할 PropertyEntity
     */
    public static void updatePropertyByPropId(Context context, PropertyEntity info) {
        SQLiteDatabase sqldb = BroexDatabaseHelper.writableDb(context);
        try {
            ContentValues values = new ContentValues();
            values.put("mtype", info.getMType());
            values.put("dtype", info.getDType());
            values.put("ptype", info.getPType());
            values.put("category", info.getCategory());
            values.put("title", info.getTitle());
            values.put("shortdesc", info.getShortDesc());
            values.put("city", info.getCity());
            values.put("project", info.getProject());
            values.put("project_id", info.getProject_id());
            values.put("landmark", info.getLandmark());
            values.put("tags", info.getTags().toString());
            values.put("timestamp", TimeUtils.now());
            values.put("is_sync", 1);
            values.put("imageCount", info.getNoOfImage());

            // Every row with this prop_id is updated. prop_id itself is not changed.
            // String.valueOf on a null prop_id yields the text "null", which only matches that
            // literal value.
            sqldb.update("property_new", values, "prop_id= ?", new String[]{String.valueOf(info.getPropId())});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * INTEGER PK <code>id</code>로 매물 정보를 HashMap 형태로 조회합니다.
     *
     * @param context 애플리케이션 컨텍스트
     * @param id      조회할 매물의 PK
     * @return 모든 필드를 포함한 HashMap; 없으면 null
     */
    public static HashMap<String, String> getPropertyMap(Context context, long id) {
        HashMap<String, String> propMap;
        propMap = new HashMap<String, String>();
        String query = "SELECT  prop_id,mtype,dtype,ptype,category,city,project,project_id,landmark,title,shortdesc,tags,timestamp,is_sync FROM property_new WHERE id="
                + id + ";";
        Cursor cursor = BroexDatabaseHelper.readableDb(context).rawQuery(query, null);
        if (cursor.moveToFirst()) {
            String tg = cursor.getString(11);
            try {
                // tags JSON을 순회하며 개별 key-value로 HashMap에 추가
                JSONObject object = new JSONObject(tg);
                Iterator<?> keys = object.keys();
                while (keys.hasNext()) {
                    String k = (String) keys.next();
                    // Values are read with getString, so numbers are stored as their text.
                    propMap.put(k, object.getString(k));
                }
            } catch (Exception e) {
            }

            // 공통 필드는 별도로 put (tags와 중복되어도 덮어씀)
            propMap.put("mtype", cursor.getString(1));
            propMap.put("dtype", cursor.getString(2));
            propMap.put("ptype", cursor.getString(3));
            propMap.put("category", cursor.getString(4));
            propMap.put("city", cursor.getString(5));
            propMap.put("project", cursor.getString(6));
            propMap.put("project_id", String.valueOf(cursor.getLong(7)));
            propMap.put("landmark", cursor.getString(8));

        } else {
            // null, not an empty map, signals a missing row.
            propMap = null;
        }
        cursor.close();
        return propMap;
    }

    /**
     * 40초 이상 지난 미동기화(is_sync=0) 매물 1건을 JSON으로 반환합니다.
     *
     * @param context 애플리케이션 컨텍스트
     * @return 미동기화 매물 JSON; 없거나 오류 시 null
     */
    public static JSONObject getUnsyncedPropertyJson(Context context) {
        JSONObject obj;
        obj = new JSONObject();
        // The cutoff is 40000 in the units of TimeUtils.now(). With millisecond timestamps that is
        // 40 s: now = 1,000,000 gives a cutoff of 960,000, so a row saved at 980,000 is skipped
        // until 40 s after its timestamp.
        long time = TimeUtils.now() - 40000L;
        String query = "SELECT  id,mtype,dtype,ptype,category,city,project,project_id,landmark,tags,timestamp FROM property_new WHERE is_sync=0 AND timestamp<"
                + time + "  LIMIT 1";
        Cursor cursor = BroexDatabaseHelper.readableDb(context).rawQuery(query, null);
        if (cursor.moveToFirst()) {
            try {
                obj.put("id", cursor.getString(0));
                obj.put("mtype", cursor.getString(1));
                obj.put("dtype", cursor.getString(2));
                obj.put("ptype", cursor.getString(3));
                obj.put("category", cursor.getString(4));
                obj.put("city", cursor.getString(5));
                obj.put("project", cursor.getString(6));
                obj.put("project_id", String.valueOf(cursor.getLong(7)));
                obj.put("landmark", cursor.getString(8));
                obj.put("timestamp", cursor.getString(10));
                String tg = cursor.getString(9);
                JSONObject object = new JSONObject(tg);
                obj.put("tags", object);
            } catch (Exception e) {
                // A row whose tags do not parse as JSON gives the same null as "no row", and it
                // stays eligible on every later call.
                return null;
            }
        } else {
            obj = null;
        }
        cursor.close();
        return obj;
    }

    /**
     * mtype 기준 페이지네이션 매물 목록을 반환합니다. (20건씩)
     *
     * @param context  애플리케이션 컨텍스트
     * @param mtype    필터링할 매물 타입
     * @param rowCount 페이지 오프셋 (LIMIT의 시작 위치)
     * @return 해당 페이지의 PropertyEntity 리스트
     */
    public static ArrayList<PropertyEntity> getPropertiesPage(Context context, String mtype, int rowCount) {
        ArrayList<PropertyEntity> Propertylist = new ArrayList<PropertyEntity>();
        String userId = PrefDataHandler.getInstance().getPrefs().getString("user_id", "0");
        String userName = PrefDataHandler.getInstance().getPrefs().getString("user_name", "");
        // rowCount is the offset and the page size is fixed at 20, so rowCount 40 returns rows
        // 41–60, newest first. prop_id <> '' also drops rows whose prop_id is NULL, because that
        // comparison is never true for NULL.
        String query = "SELECT id,prop_id,mtype,dtype,ptype,category,city,project,project_id,landmark,title,shortdesc,tags,timestamp,is_sync,imageCount FROM property_new WHERE mtype = ? AND prop_id <> '' ORDER BY timestamp DESC LIMIT "
                + rowCount + ",20";

        Cursor cursor = BroexDatabaseHelper.readableDb(context).rawQuery(query, new String[]{String.valueOf(mtype)});
        if (cursor.moveToFirst()) {
            PropertyEntity info;
            do {
                String tg = cursor.getString(12);
                // Unparseable tags reach the constructor as null.
                JSONObject object = null;
                try {
                    object = new JSONObject(tg);
                } catch (Exception e) {
                }
                info = new PropertyEntity(cursor.getLong(0), object);
                info.setPropId(cursor.getString(1));
                info.setMType(cursor.getString(2));
                info.setDType(cursor.getString(3));
                info.setPType(cursor.getString(4));
                info.setCategory(cursor.getString(5));
                info.setCity(cursor.getString(6));
                info.setProject(cursor.getString(7));
                info.setProject_id(cursor.getLong(8));
                info.setLanmark(cursor.getString(9));
                info.setTitle(cursor.getString(10));
                info.setShortDesc(cursor.getString(11));
                info.setTimestamp(cursor.getLong(13));
                info.setIsSync(cursor.getInt(14));
                info.setNoOfImage(cursor.getInt(15));
                info.setUserId(userId);
                info.setUserName(userName);
                Propertylist.add(info);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return Propertylist;
    }

    /**
     * 동기화 대기 중(is_sync=3)인 매물 1건을 조회합니다.
     * 반환 JSON에는 prop_id와 mtype 필드가 포함됩니다.
     *
     * @param context 애플리케이션 컨텍스트
     * @return prop_id + mtype 포함 JSON; 없으면 null
     */
    public static JSONObject getPendingSyncProperty(Context context) {
        JSONObject obj;

        obj = new JSONObject();
        // Rows stay at 3 until another update changes is_sync, so repeated calls can return the
        // same row.
        String query = "SELECT prop_id,mtype FROM property_new WHERE is_sync = 3 LIMIT 1 ";

        Cursor cursor = BroexDatabaseHelper.readableDb(context).rawQuery(query, null);
        if (cursor.moveToFirst()) {
            try {
                obj.put("prop_id", cursor.getString(0));
                obj.put("mtype", cursor.getString(1));
            } catch (Exception e) {
                return null;
            }
        } else {
            obj = null;
        }
        cursor.close();
        return obj;

    }

    // ────────────────────────────────────────────────
    //  READ – Multiple
    // ────────────────────────────────────────────────

    /**
     * 매물 리스트를 반환합니다.
     * 내부적으로 queryPropertyList(context, mtype, leaseFlag, rowCount, 0)에 위임합니다.
     *
     * @param context  애플리케이션 컨텍스트
     * @param mtype    필터링할 매물 타입
     * @param leaseFlag true면 기준 시각 이후 매물, false면 이전 매물
     * @param rowCount LIMIT offset
     * @return PropertyEntity 리스트
     */
    public static ArrayList<PropertyEntity> getPropertyList(Context context, String mtype, boolean leaseFlag, int rowCount) {
        return queryPropertyList(context, mtype, leaseFlag, rowCount, 0);
    }

    /**
     * 매물 목록을 조회하는 공통 DB 쿼리 메서드입니다.
     *
     * <p>쿼리 조건: is_sync != 3 (대기중 물건 제외)
     *
     * <p>dtype 필터링 로직 (sale/originalbooking은 TimeUtils.daysAgo(6),
     * lease는 TimeUtils.daysAgo(3) 기준):
     * <ul>
     *   <li>leaseFlag=true: 기준 시각 이후 매물, noOfRows가 0이 아니면 그 건수로 제한</li>
     *   <li>leaseFlag=false: 기준 시각 이전 매물, LIMIT rowCount,noOfRows</li>
     * </ul>
     * 결과는 timestamp 내림차순입니다.</p>
     *
     * @param context  애플리케이션 컨텍스트
     * @param mtype    필터링할 매물 타입 (빈 문자열이면 필터 없음)
     * @param leaseFlag 기준 시각 이후(true) / 이전(false) 매물 조회 여부
     * @param rowCount LIMIT offset (이미 보여준 건수)
     * @param noOfRows 조회할 건수
     * @return 조회된 PropertyEntity 리스트
     */
    public static ArrayList<PropertyEntity> queryPropertyList(Context context, String mtype, boolean leaseFlag, int rowCount, int noOfRows) {

        // Both cutoffs are computed once per call, so one query uses a single reference time.
        Long ms1 = TimeUtils.daysAgo(3);
        Long ms2 = TimeUtils.daysAgo(6);

        ArrayList<PropertyEntity> Propertylist = new ArrayList<PropertyEntity>();
        String userId = PrefDataHandler.getInstance().getPrefs().getString("user_id", "0");
        String userName = PrefDataHandler.getInstance().getPrefs().getString("user_name", "");
        String limit = "";
        boolean onlyType = TextUtils.isEmpty(mtype);  // true = 전체 매물, false = 특정 타입
        String[] args = null;

        String query = "SELECT id,prop_id,mtype,dtype,ptype,category,city,project,project_id,landmark,title,shortdesc,tags,timestamp,is_sync,imageCount FROM property_new WHERE is_sync != 3";

        // mtype 필터 조건 추가
        if (!onlyType) {
            // args is filled only when the "?" is added, because rawQuery needs exactly one
            // argument per placeholder.
            args = new String[]{mtype};

            query = "SELECT id,prop_id,mtype,dtype,ptype,category,city,project,project_id,landmark,title,shortdesc,tags,timestamp,is_sync,imageCount FROM property_new WHERE is_sync != 3" + " AND mtype = ?";
        }

        // dtype CASE WHEN 조건 시작
        query += " And Case When (dtype = 'sale' Or dtype = 'originalbooking' )";

        if (leaseFlag) {
            // 기준 시각 이후 매물
            query += " then timestamp >= " + ms2 + " when dtype= 'lease'  then timestamp >= " + ms1 + " END  ORDER BY timestamp DESC ";
            if (noOfRows != 0) {
                limit = " LIMIT " + noOfRows;
                query += limit;
            }
        } else {
            // 기준 시각 이전 매물
            query += " then timestamp <" + ms2 + " when dtype= 'lease'  then timestamp <" + ms1 + " END  ORDER BY timestamp DESC LIMIT " + rowCount + "," + (noOfRows != 0 ? noOfRows : -1);
        }


        Cursor cursor = BroexDatabaseHelper.readableDb(context).rawQuery(query, args);
        if (cursor.moveToFirst()) {
            PropertyEntity info;
            do {
                String tg = cursor.getString(12);

                JSONObject object = null;
                try {
                    object = new JSONObject(tg);
                } catch (Exception e) {
                }
                info = new PropertyEntity(cursor.getLong(0), object);
                info.setPropId(cursor.getString(1));
                info.setMType(cursor.getString(2));
                info.setDType(cursor.getString(3));
                info.setPType(cursor.getString(4));
                info.setCategory(cursor.getString(5));
                info.setCity(cursor.getString(6));
                info.setProject(cursor.getString(7));
                info.setProject_id(cursor.getLong(8));
                info.setLanmark(cursor.getString(9));
                info.setTitle(cursor.getString(10));
                info.setShortDesc(cursor.getString(11));
                info.setTimestamp(cursor.getLong(13));
                info.setIsSync(cursor.getInt(14));
                info.setNoOfImage(cursor.getInt(15));
                info.setUserId(userId);
                info.setUserName(userName);
                Propertylist.add(info);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return Propertylist;
    }

    // ────────────────────────────────────────────────
    //  UPDATE – Field-Specific
    // ────────────────────────────────────────────────

    /**
     * 서버 동기화 성공 시 prop_id 할당 및 is_sync=1로 변경합니다.
     *
     * @param context 애플리케이션 컨텍스트
     * @param id      업데이트할 INTEGER PK
     * @param prop_id 서버에서 발급받은 prop_id
     */
    public static void markSynced(Context context, long id, String prop_id) {
        SQLiteDatabase sqldb = BroexDatabaseHelper.writableDb(context);
        try {
            ContentValues values = new ContentValues();
            // Setting is_sync to 1 removes the row from getUnsyncedPropertyJson's is_sync=0
            // selection.
            values.put("prop_id", prop_id);
            values.put("is_sync", 1);
            sqldb.update("property_new", values, "id=" + id, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 서버 동기화 실패 시 is_sync=2로 변경합니다.
     *
     * @param context 애플리케이션 컨텍스트
     * @param id      업데이트할 INTEGER PK
     */
    public static void markSyncFailed(Context context, long id) {
        SQLiteDatabase sqldb = BroexDatabaseHelper.writableDb(context);
        try {
            ContentValues values = new ContentValues();
            // is_sync 2 also falls outside is_sync=0, so getUnsyncedPropertyJson will not return
            // this row again.
            values.put("is_sync", 2);
            sqldb.update("property_new", values, "id=" + id, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 매물 제목만 변경합니다.
     *
     * @param context 애플리케이션 컨텍스트
     * @param id      업데이트할 INTEGER PK
     * @param title   새 제목 문자열
     */
    public static void updateTitle(Context context, long id, String title) {
        SQLiteDatabase sqldb = BroexDatabaseHelper.writableDb(context);
        try {
            ContentValues values = new ContentValues();
            values.put("title", title);
            sqldb.update("property_new", values, "id=" + id, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 숫자 값 조건으로 등록된 이미지 수를 갱신합니다.
     *
     * @param context   애플리케이션 컨텍스트
     * @param fieldName 조건에 사용할 컬럼명
     * @param fieldValue WHERE 절에 사용할 값
     * @param images    이미지 수
     */
    public static void updateImageCount(Context context, String fieldName, long fieldValue, int images) {
        SQLiteDatabase sqldb = BroexDatabaseHelper.writableDb(context);
        try {
            ContentValues values = new ContentValues();
            values.put("imageCount", images);
            // fieldName goes into the SQL verbatim, so it must be a column name of property_new.
            // Only imageCount changes.
            sqldb.update("property_new", values, fieldName + "='" + fieldValue + "'", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 문자열 값 조건으로 이미지 수를 갱신합니다.
     *
     * @param context    애플리케이션 컨텍스트
     * @param fieldName  조건에 사용할 컬럼명
     * @param fieldValue WHERE 절에 사용할 문자열 값
     * @param images     이미지 수
     */
    public static void updateImageCountByKey(Context context, String fieldName, String fieldValue, int images) {
        SQLiteDatabase sqldb = BroexDatabaseHelper.writableDb(context);
        try {
            ContentValues values = new ContentValues();
            values.put("imageCount", images);
            // fieldName is inserted verbatim as a column name, while the value is bound as an
            // argument.
            sqldb.update("property_new", values, fieldName + "=?", new String[]{String.valueOf(fieldValue)});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ────────────────────────────────────────────────
    //  DELETE
    // ────────────────────────────────────────────────

    /**
     * INTEGER PK 기준으로 매물을 삭제합니다.
     *
     * @param context 애플리케이션 컨텍스트
     * @param id      삭제할 INTEGER PK
     * @return 삭제된 row 수 (0이면 미삭제)
     */
    public static int deleteById(Context context, long id) {
        SQLiteDatabase sqldb = BroexDatabaseHelper.writableDb(context);
        int deleted = 0;
        try {
            // 0 is returned both when no row matches and when the delete throws.
            deleted = sqldb.delete("property_new", "id=" + id, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deleted;
    }

    /**
     * prop_id 기준으로 매물을 삭제합니다.
     *
     * @param context 애플리케이션 컨텍스트
     * @param prop_id 삭제할 매물의 prop_id
     * @return 삭제된 row 수 (0이면 미삭제)
     */
    public static int deleteByPropId(Context context, String prop_id) {
        SQLiteDatabase sqldb = BroexDatabaseHelper.writableDb(context);
        int deleted = 0;
        try {
            // Removes every row with this prop_id.
            deleted = sqldb.delete("property_new", "prop_id= ?", new String[]{String.valueOf(prop_id)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deleted;
    }

    // ────────────────────────────────────────────────
    //  UTILITIES
    // ────────────────────────────────────────────────

    /**
     * 매물의 타임스탬프를 갱신합니다.
     *
     * @param context   애플리케이션 컨텍스트
     * @param id        업데이트할 INTEGER PK
     * @param timestamp 새 타임스탬프 값
     */
    public static void updateTimestamp(Context context, long id, long timestamp) {
        SQLiteDatabase sqldb = BroexDatabaseHelper.writableDb(context);
        try {
            ContentValues values = new ContentValues();
            // Only the timestamp changes. is_sync is untouched, so this moves the 40-unit window
            // used by getUnsyncedPropertyJson.
            values.put("timestamp", timestamp);

            sqldb.update("property_new", values, "id=" + id, null);

            Cursor cur = sqldb.rawQuery("select timestamp from property_new where id = " + id, null);
            cur.close();


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 인벤토리(inventory) 타입 매물의 prop_id 배열을 JSONArray로 반환합니다.
     *
     * @param context 애플리케이션 컨텍스트
     * @return inventory 타입 prop_id JSONArray
     */
    public static JSONArray getInventoryPropIds(Context context) {
        SQLiteDatabase database = BroexDatabaseHelper.readableDb(context);
        JSONArray JSONArray = new JSONArray();
        // Equivalent to getPropIdsByMType with "inventory".
        String query = "SELECT prop_id FROM property_new where mtype='inventory';";
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                JSONArray.put(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return JSONArray;
    }

    /**
     * prop_id로 placeholder 매물을 생성합니다. (동기화 대기 상태 저장용)
     * 이미 존재하면 is_sync=3으로 마킹하고, 없으면 새로 INSERT합니다.
     *
     * @param context 애플리케이션 컨텍스트
     * @param prop_id 저장할 placeholder prop_id
     * @param mtype   매물 타입
     */
    public static void saveProperty(Context context, String prop_id, String mtype) {
        // The existence check and the write are separate statements with no surrounding
        // transaction.
        boolean present = existsByPropIdAndMType(context, prop_id, mtype);

        if (present) {
            markPending(context, prop_id, mtype);
        } else {
            JSONObject jsonObject = new JSONObject();
            // The placeholder has empty tags and is_sync 3. That keeps it out of queryPropertyList
            // (is_sync != 3) and makes it visible to getPendingSyncProperty.
            PropertyEntity entity = new PropertyEntity(prop_id, mtype, jsonObject);
            entity.setIsSync(3);
            insertProperty(context, entity);
        }

    }

    /**
     * 기존 매물을 is_sync=3(동기화 대기 중) 상태로 변경합니다.
     * INTEGER PK가 아닌 prop_id + mtype 조합으로 조건을 지정합니다.
     *
     * @param context 애플리케이션 컨텍스트
     * @param prop_id 변경할 매물의 prop_id
     * @param mtype   매물 타입
     */
    public static void markPending(Context context, String prop_id, String mtype) {
        SQLiteDatabase sqldb = BroexDatabaseHelper.writableDb(context);
        try {
            ContentValues values = new ContentValues();
            values.put("is_sync", 3);
            sqldb.update("property_new", values, "prop_id= ? AND mtype= ?",
                    new String[]{String.valueOf(prop_id), String.valueOf(mtype)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 해당 prop_id를 가진 매물이 DB에 존재하는지 확인합니다.
     *
     * @param context 애플리케이션 컨텍스트
     * @param prop_id 확인할 prop_id
     * @return 존재하면 true, 없으면 false
     */
    public static boolean existsByPropId(Context context, String prop_id) {
        return exists(context, "SELECT id FROM property_new WHERE prop_id=?", String.valueOf(prop_id));
    }

    private static boolean existsByPropIdAndMType(Context context, String prop_id, String mtype) {
        return exists(context, "SELECT id FROM property_new WHERE prop_id=? AND mtype=?",
                String.valueOf(prop_id), String.valueOf(mtype));
    }

    private static boolean exists(Context context, String query, String... args) {
        Cursor cursor = BroexDatabaseHelper.readableDb(context).rawQuery(query, args);
        // moveToFirst is true exactly when at least one row matches.
        boolean flag = cursor.moveToFirst();
        cursor.close();
        return flag;
    }

}
