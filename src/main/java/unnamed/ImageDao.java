/*
 * Tracks images in image_new by local property (propertyId) and server property id (propid), with
 * the url, local path, filename, status, retry flag and server id. insertImage adds a row and
 * returns its id, getImageStatus reads one status, and updateImage rewrites a row found by id.
 * getImages lists a property's images and reconciles each status with whether its local file still
 * exists, writing changes back through updateImage. updatePropIdByProperty and deleteImagesWhere
 * act on many rows at once.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import in.oku.entity.ImageEntity;

import java.util.ArrayList;

public class ImageDao {
  /**
   * Returns the new row id. db.insert gives -1 when it fails without throwing, and a caught
   * exception gives 0, so neither value names a real row.
   */
  public static long insertImage(Context applicationContext, ImageEntity image) {
    SQLiteDatabase db = BroexDatabaseHelper.writableDb(applicationContext);
    try {
      ContentValues values = new ContentValues();
      values.put("propertyId", image.getPropertyId());
      values.put("url", image.getUrl());
      values.put("status", image.getStatus());
      values.put("path", image.getLoacalPath());
      values.put("filename", image.getFilename());
      values.put("propid", image.getServerPropId());
      values.put("retry", image.isRetry());
      values.put("serverId", image.getServerId());
      return db.insert("image_new", null, values);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return 0;

  }

  /**
   * Returns the status of the row with imageId, or 0 when no such row exists. If several rows
   * matched, the last one read would win.
   */
  public static int getImageStatus(Context mContext, long imageId) {
    int status = 0;
    SQLiteDatabase db = BroexDatabaseHelper.writableDb(mContext);
    String selectQuery = "Select * from image_new where id = " + imageId;
    Cursor cursor = db.rawQuery(selectQuery, null);
    if (cursor.moveToFirst()) {
      do {
        status = cursor.getInt(cursor
            .getColumnIndex("status"));
      } while (cursor.moveToNext());
    }
    System.out.println("status" + status);
    cursor.close();
    return status;

  }

  public static ArrayList<ImageEntity> getImages(
      Context applicationContext, boolean isByPropertyId, long propertyId) {

    String id = "";
    // true filters on the server id in propid, compared as text; false filters on the local
    // propertyId. For example, 7 gives " where propid='7'" or " where propertyId = 7".
    if (isByPropertyId) {
      id = " where propid='" + propertyId + "'";
    } else {
      id = " where propertyId = "
          + propertyId;
    }
    ArrayList<ImageEntity> images = new ArrayList<ImageEntity>();
    String query = "select  id,propertyId,url,status,path,filename,propid,retry,serverId from image_new" + id;

    SQLiteDatabase db = BroexDatabaseHelper.writableDb(applicationContext);
    Cursor cursor = db.rawQuery(query, null);
    if (cursor.moveToFirst()) {
      do {
        ImageEntity image = new ImageEntity();
        image.setId(cursor.getInt(0));
        image.setPropertyId(cursor.getInt(1));
        image.setUrl(cursor.getString(2));
        image.setStatus(cursor.getInt(3));
        image.setLoacalPath(cursor.getString(4));
        image.setFilename(cursor.getString(5));
        image.setServerPropId(cursor.getString(6));
        image.setRetry(cursor.getInt(7));
        image.setServerId(cursor.getInt(8));
        // DOWNLOAD_IMAGE_FROM_SERVER rows are skipped; when the local file is gone a
        // LOADING_FINISHED row loses its path and becomes DOWNLOAD_IMAGE_FROM_SERVER, any other
        // row becomes IMAGE_NOT_AVAILABLE
        if (image.getStatus() != ImageEntity.DOWNLOAD_IMAGE_FROM_SERVER) {
          if (!ImageUtils.fileExists(image.getLoacalPath())) {
            if (image.getStatus() == ImageEntity.LOADING_FINISHED) {
              image.setLoacalPath("");
              image.setStatus(ImageEntity.DOWNLOAD_IMAGE_FROM_SERVER);
              updateImage(applicationContext, image);
            } else {
              image.setStatus(ImageEntity.IMAGE_NOT_AVAILABLE);
              updateImage(applicationContext, image);
            }
          }
          // A row changed to DOWNLOAD_IMAGE_FROM_SERVER in this call is still returned this time;
          // later calls skip it.
          images.add(image);
        }
      } while (cursor.moveToNext());
    }
    cursor.close();
    return images;
  }

  /**
   * Rewrites every stored column except propertyId on the row matched by image.getId().
   */
  public static void updateImage(Context applicationContext, ImageEntity image) {
    SQLiteDatabase db = BroexDatabaseHelper.writableDb(applicationContext);
    try {
      ContentValues values = new ContentValues();
      values.put("propid", image.getServerPropId());
      values.put("url", image.getUrl());
      values.put("path", image.getLoacalPath());
      values.put("status", image.getStatus());
      values.put("filename", image.getFilename());
      values.put("serverId", image.getServerId());
      values.put("retry", image.isRetry());

      db.update("image_new", values, "id="
          + image.getId(), null);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Copies a server property id onto every image of a local property, so that a later getImages
   * call by propid finds them.
   */
  public static void updatePropIdByProperty(Context applicationContext,
      String serverProperyId, long propertyId) {
    SQLiteDatabase db = BroexDatabaseHelper.writableDb(applicationContext);
    try {
      ContentValues values = new ContentValues();
      values.put("propid", serverProperyId);
      db.update("image_new", values, "propertyId"
          + "=" + propertyId, null);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * where is used as a column name with " Like ?" appended. LIKE matches ASCII letters without
   * regard to case, and % in value acts as a wildcard; for example, ("propid", "4%") deletes every
   * row whose propid starts with 4.
   */
  public static void deleteImagesWhere(Context applicationContext,
      String where, String value) {
    SQLiteDatabase db = BroexDatabaseHelper.writableDb(applicationContext);
    try {
      db.delete("image_new", where + " Like ?",
          new String[] { value });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
