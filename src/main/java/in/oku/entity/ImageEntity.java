/*
 * Holds one image of a property as it moves from the device to the media server, with its local
 * row id, server id, file path, URL and an integer progress status. Objects are built empty or
 * from a local path, then filled through setters as the image is compressed, uploaded or
 * downloaded. The class implements Parcelable, so it can be passed between Android components; the
 * Parcel constructor and writeToParcel must handle the same fields in the same order. Equality is
 * based on ids rather than on all fields.
 */
package in.oku.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageEntity implements Parcelable {

    /**
     * Values for the status field. Nothing in this class changes status by itself; callers pick
     * one of these and pass it to setStatus.
     */
    public static final int IMAGE_ADDED_TO_DB = 0;
    public static final int IMAGE_COMPRESSED = 1;
    public static final int IMAGES_UPLOADED_ON_MEDIA_SERVER = 2;
    public static final int LOADING_FINISHED = 3;
    public static final int DOWNLOAD_IMAGE_FROM_SERVER = 4;
    public static final int IMAGE_NOT_AVAILABLE = 8;

    /**
     * Local row id. Zero means the image has no local id yet, and equals never matches on a zero
     * id.
     */
    private long id;

    /**
     * Server-side image id. As with id, zero is treated as unset by equals.
     */
    private int serverId;
    private String url;
    private String loacalPath;
    private long propertyId;
    private String serverPropId;
    private String filename;
    private int status;
    private boolean selected;
    private int retry;
    private boolean isLoadingCancelled;
    private boolean showUpload;


    private String workmanagerId;

    public boolean isShowUpload() {
        return showUpload;
    }

    public void setShowUpload(boolean showUpload) {
        this.showUpload = showUpload;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public ImageEntity() {
    }

    /**
     * The server_id argument is stored in serverPropId, not in serverId. The id, serverId, url and
     * filename fields stay at their defaults until their setters are called.
     */
    public ImageEntity(String local_path, String server_id, long propertyId, int status) {
        this.loacalPath = local_path;
        this.serverPropId = server_id;
        this.status = status;
        this.propertyId = propertyId;
    }

    public String getLoacalPath() {
        return loacalPath;
    }

    public void setLoacalPath(String loacalPath) {
        this.loacalPath = loacalPath;
    }

    public String getServerPropId() {
        return serverPropId;
    }

    public void setServerPropId(String serverPropId) {
        this.serverPropId = serverPropId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }



    public int isRetry() {
        return retry;
    }

    public void setRetry(int retry) {
        this.retry = retry;

        // A retry value of exactly 1 also clears showUpload, while other values leave it as it
        // was. If setShowUpload(true) is called after setRetry(1), it turns the flag back on.
        if(retry == 1)
            showUpload = false;
    }

    public long getPropertyId() {
        return propertyId;
    }

    public void setPropertyId(long propertyId) {
        this.propertyId = propertyId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public boolean isLoadingCancelled() {
        return isLoadingCancelled;
    }

    public void setLoadingCancelled(boolean loadingCancelled) {
        isLoadingCancelled = loadingCancelled;
    }

    /**
     * Two images match when the local id is nonzero and the same on both, or else when the server
     * id is nonzero and the same. For example, ids 5 and 5 match, and ids 0 and 0 with server ids
     * 12 and 12 match. When both ids are zero, the result is false.
     */
    @Override
    public boolean equals(Object obj) {

        ImageEntity imageEntity = (ImageEntity) obj;
        if(getId() != 0 && (imageEntity.getId() == getId())){
            return true;
        }

        if(getServerId() != 0 && (imageEntity.getServerId() == getServerId())){
            return true;
        }

        return false;
    }

    public String getWorkmanagerId() {
        return workmanagerId;
    }

    public void setWorkmanagerId(String workmanagerId) {
        this.workmanagerId = workmanagerId;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A field added to one must be
     * added at the same position in the other, or every later value is read wrongly. Each boolean
     * is one byte, and nonzero means true.
     */
    protected ImageEntity(Parcel in) {
        id = in.readLong();
        serverId = in.readInt();
        url = in.readString();
        loacalPath = in.readString();
        propertyId = in.readLong();
        serverPropId = in.readString();
        filename = in.readString();
        status = in.readInt();
        selected = in.readByte() != 0;
        retry = in.readInt();
        isLoadingCancelled = in.readByte() != 0;
        showUpload = in.readByte() != 0;
        workmanagerId = in.readString();
    }

    public static final Creator<ImageEntity> CREATOR = new Creator<ImageEntity>() {
        @Override
        public ImageEntity createFromParcel(Parcel in) {
            return new ImageEntity(in);
        }

        @Override
        public ImageEntity[] newArray(int size) {
            return new ImageEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order here is what the Parcel constructor expects to read back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(serverId);
        dest.writeString(url);
        dest.writeString(loacalPath);
        dest.writeLong(propertyId);
        dest.writeString(serverPropId);
        dest.writeString(filename);
        dest.writeInt(status);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(retry);
        dest.writeByte((byte) (isLoadingCancelled ? 1 : 0));
        dest.writeByte((byte) (showUpload ? 1 : 0));
        dest.writeString(workmanagerId);

    }
}
