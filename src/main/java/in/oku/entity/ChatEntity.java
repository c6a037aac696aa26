/*
 * Describes one chat entry (user, message, direction, timestamp and counters) and can pass between
 * Android components as a Parcelable. Identity is by userId alone: equals and hashCode ignore
 * every other field. As a result, two entries for the same user collapse into one in a hash set or
 * map. The parcel constructor reads fields in exactly the order writeToParcel writes them.
 */
package in.oku.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatEntity implements Parcelable{
    private static final long serialVersionUID = 1L;

    private String message;
    private String dir;
    private long chatTimestamp;
    private String userId;
    private String userName;
    private int unRead;
    private long lastSeen;
    private int isSync;
    private int isRate;

    /**
     * Every field stays at its default (null or 0) until set.
     */
    public ChatEntity(){

    }

    /**
     * Leaves lastSeen, isSync and isRate at 0.
     */
    public ChatEntity(String userId, String userName, long chatTimestamp, String message, String dir, int unRead){
        this.userId = userId;
        this.userName = userName;
        this.chatTimestamp = chatTimestamp;
        this.message = message;
        this.dir = dir;
        this.unRead = unRead;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public long getChatTimestamp() {
        return chatTimestamp;
    }

    public void setChatTimestamp(long chatTimestamp) {
        this.chatTimestamp = chatTimestamp;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getUnRead() {
        return unRead;
    }

    public void setUnRead(int unRead) {
        this.unRead = unRead;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public int getIsSync() {
        return isSync;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }

    public int getIsRate() {
        return isRate;
    }

    public void setIsRate(int isRate) {
        this.isRate = isRate;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares only userId; two entries for the same user with different messages are equal.
        // The receiver's userId must be non-null, or this throws NullPointerException.
        if (obj instanceof ChatEntity){
            return this.userId.equals(((ChatEntity) obj).getUserId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes only userId to stay consistent with equals; a null userId hashes to 0.
        return userId == null ? 0 : userId.hashCode();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Parcels are read by position, so this order must match the Parcel constructor exactly.
        // lastSeen follows chatTimestamp here, not declaration order.
        parcel.writeString(userId);
        parcel.writeString(userName);
        parcel.writeLong(chatTimestamp);
        parcel.writeLong(lastSeen);
        parcel.writeString(message);
        parcel.writeString(dir);
        parcel.writeInt(unRead);
        parcel.writeInt(isSync);
        parcel.writeInt(isRate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads userId, userName, chatTimestamp, lastSeen, message and dir, then the three ints,
     * mirroring writeToParcel.
     */
    protected ChatEntity(Parcel in) {
        userId = in.readString();
        userName = in.readString();
        chatTimestamp = in.readLong();
        lastSeen = in.readLong();
        message = in.readString();
        dir = in.readString();
        unRead = in.readInt();
        isSync = in.readInt();
        isRate = in.readInt();
    }

    public static final Creator<ChatEntity> CREATOR = new Creator<ChatEntity>() {
        @Override
        public ChatEntity createFromParcel(Parcel in) {
            return new ChatEntity(in);
        }

        @Override
        public ChatEntity[] newArray(int size) {
            return new ChatEntity[size];
        }
    };
}
