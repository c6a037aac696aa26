/*
 * Event pairing a MessageEntity with an action string, both fixed at construction and exposed only
 * through getters.
 */
package in.oku.events;

import in.oku.entity.MessageEntity;

public class MessageEvent {

    private MessageEntity messageEntity;
    private String action;

    public MessageEvent(MessageEntity messageEntity, String action) {
        this.messageEntity = messageEntity;
        this.action = action;
    }

    public MessageEntity getMessageEntity() {
        return messageEntity;
    }

    public String getAction() {
        return action;
    }
}
