/*
 * Wraps the chat SDK for one chat. Sending and ending go to the chat API, while the log and its
 * observers go to the data source. Callers get plain lists instead of the SDK's map.
 */
package com.dortevel.master.chat;

import android.content.Context;

import com.zopim.android.sdk.api.ChatApi;
import com.zopim.android.sdk.api.ZopimChatApi;
import com.zopim.android.sdk.data.observers.ChatLogObserver;
import com.zopim.android.sdk.model.ChatLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One chat: sends the visitor's messages and files and gives the chat log.
 */
public class ChatSession {

    private final ChatApi chatApi;
    private final ZopimChatApi.DataSource dataSource;
    private final Context context;

    public ChatSession(ChatApi chatApi, ZopimChatApi.DataSource dataSource, Context context) {
        this.chatApi = chatApi;
        this.dataSource = dataSource;
        this.context = context;
    }

    public void send(String message) {
        chatApi.send(message);
    }

    public void sendFile(File file) {
        chatApi.sendFile(file);
    }

    public void endChat() {
        chatApi.endChat();
    }

    public List<ChatLog> getChatLog() {
        // Copies the log map's values into a new list, in the map's iteration order, so later log
        // changes do not alter what the caller holds.
        return new ArrayList<>(dataSource.getChatLog().values());
    }

    public void addChatLogObserver(ChatLogObserver observer) {
        dataSource.addChatLogObserver(observer);
    }

    public void removeChatLogObserver(ChatLogObserver observer) {
        // Pass the same observer instance that was added, or nothing is removed.
        dataSource.deleteChatLogObserver(observer);
    }
}
