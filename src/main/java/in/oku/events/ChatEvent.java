/*
 * Event pairing a ChatEntity with an action string and an initial flag. All three are fixed by the
 * constructor and only read afterwards, since the class has no setters.
 */
package in.oku.events;

import in.oku.entity.ChatEntity;

public class ChatEvent {

    private ChatEntity chatEntity;
    private boolean initial;
    private String action;

    public ChatEvent(ChatEntity chatEntity, boolean initial, String action) {
        this.chatEntity = chatEntity;
        this.initial = initial;
        this.action = action;
    }

    public ChatEntity getChatEntity() {
        return chatEntity;
    }

    public boolean isInitial() {
        return initial;
    }

    public String getAction() {
        return action;
    }
}
