/*
 * Holds one chat message: who sent it, its id, text, mime kind, direction, local and server
 * timestamps, an integer status, an extra data string, and the property and chat it belongs to.
 * Objects are filled either by the full constructor, by setters after the empty constructor, or by
 * copying another message's identity and property context. No field is validated or derived; each
 * getter returns exactly what was last stored.
 */
package in.oku.entity;

public class MessageEntity {

    /**
     * Integer constants for message flow and read state. The status field is an int, but nothing
     * in this class ties it to these values.
     */
    public static final int SERVER_TO_CLIENT = 0;
    public static final int CLIENT_TO_CLIENT = 1;
    public static final int READ = 2;

    /**
     * Short strings naming message kinds. The mime field is a free String and is not checked
     * against them here.
     */
    public static final String CARD_MIME = "card";
    public static final String TEXT_MIME = "text";
    public static final String RATE_MIME = "rate";
    public static final String IMAGE_MIME = "img";

    private String userId;
    private String messageId;
    private String message;
    private String mime;
    private String dir;
    private long localTs;
    private long serverTs;
    private int status;
    private String data;
    private String propId;
    private String propDesc;
    private String propType;
    private String chatId;

    public MessageEntity() {
    }

    /**
     * The timestamps cross over: stamp is stored as serverTs and ts as localTs. Swapping the
     * arguments at a call site swaps the two times.
     */
    public MessageEntity(String userId, String messageId, String message,
                         String mime, String dir, long stamp, long ts,
                         int status,String data,String propId,String propDesc,String propType,String chatId) {
        this.userId = userId;
        this.messageId = messageId;
        this.message = message;
        this.mime = mime;
        this.dir = dir;
        this.serverTs = stamp;
        this.localTs = ts;
        this.status = status;
        this.data = data;

        this.propId = propId;
        this.propDesc = propDesc;
        this.propType = propType;
        this.chatId = chatId;
    }

    /**
     * Copies only userId, messageId and the property and chat fields. Message text, mime,
     * direction, both timestamps, status and data stay null or zero in the new object.
     */
    public MessageEntity(MessageEntity other) {
        this.userId = other.userId;
        this.messageId = other.messageId;
        this.propId = other.propId;
        this.propDesc = other.propDesc;
        this.propType = other.propType;
        this.chatId = other.chatId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public long getLocalTs() {
        return localTs;
    }

    public void setLocalTs(long localTs) {
        this.localTs = localTs;
    }

    public long getServerTs() {
        return serverTs;
    }

    public void setServerTs(long serverTs) {
        this.serverTs = serverTs;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getPropId() {
        return propId;
    }

    public void setPropId(String propId) {
        this.propId = propId;
    }

    public String getPropDesc() {
        return propDesc;
    }

    public void setPropDesc(String propDesc) {
        this.propDesc = propDesc;
    }

    public String getPropType() {
        return propType;
    }

    public void setPropType(String propType) {
        this.propType = propType;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }
}
