/*
 * Connects one chat session to one view. On construction it registers a log observer and pushes
 * the session's current log into the view. After that, every log change reaches the view as a
 * fresh list posted to the main thread. Sending and ending the chat are plain forwards to the
 * session. destroy() removes the observer, drops pending posts and releases the view and action
 * handler, so it must be the last call.
 */
package com.dortevel.master.chat;

import android.os.Handler;
import android.os.Looper;

import com.dortevel.master.base.ActionHandler;
import com.zendesk.belvedere.BelvedereResult;
import com.zopim.android.sdk.data.observers.ChatLogObserver;
import com.zopim.android.sdk.model.ChatLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Passes the visitor's messages and attachments to the chat session and every change of the chat
 * log to the view (on the main thread). Leaving the screen ends the chat.
 */
public class ChatPresenterImpl implements ChatContract.ChatPresenter {

    private final ChatSession chatSession;
    private final ChatContract.ChatView chatView;
    /**
     * Bound to the main looper because observer callbacks may arrive on another thread, and the
     * view's widgets may only be touched on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ActionHandler actionHandler;

    private final ChatLogObserver chatLogObserver = new ChatLogObserver() {
        @Override
        public void update(final LinkedHashMap<String, ChatLog> chatLog) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Copies the map's values into a new list, in the map's insertion order, so
                    // the view holds a snapshot rather than the live map.
                    chatView.updateChatLog(new ArrayList<>(chatLog.values()));
                }
            });
        }
    };

    public ChatPresenterImpl(ChatSession chatSession, ChatContract.ChatView chatView) {
        this.chatSession = chatSession;
        this.chatView = chatView;
        chatSession.addChatLogObserver(chatLogObserver);
        chatView.updateChatLog(chatSession.getChatLog());
    }

    @Override
    public void setActionHandler(ActionHandler actionHandler) {
        this.actionHandler = actionHandler;
    }

    @Override
    public void sendMessage(String message) {
        chatSession.send(message);
    }

    @Override
    public void sendAttachments(List<BelvedereResult> results) {
        // Each picked file goes out as its own send; an empty result list sends nothing.
        for (BelvedereResult result : results) {
            chatSession.sendFile(result.getFile());
        }
    }

    @Override
    public void onBackPressed() {
        chatSession.endChat();
    }

    @Override
    public void destroy() {
        chatSession.removeChatLogObserver(chatLogObserver);
        // Passing null removes every queued post, so a log update already posted cannot reach the
        // view after destroy.
        mainHandler.removeCallbacksAndMessages(null);
        chatView.destroy();
        actionHandler = null;
    }
}
