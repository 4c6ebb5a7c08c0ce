// Stand-in for the Zopim Chat SDK: one entry of the chat log.
package com.zopim.android.sdk.model;

public class ChatLog {

    public enum Type {
        CHAT_MSG_VISITOR,
        CHAT_MSG_AGENT,
        CHAT_MEMBER_LEAVE
    }

    private final Type type;
    private final String message;

    public ChatLog(Type type, String message) {
        this.type = type;
        this.message = message;
    }

    public Type getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
