package com.dortevel.master.chat;

import com.dortevel.master.base.ActionHandler;
import com.zendesk.belvedere.BelvedereResult;
import com.zopim.android.sdk.model.ChatLog;

import java.util.List;

/**
 * The chat screen split into a presenter (talks to the chat session) and a view (the screen's
 * widgets).
 */
public interface ChatContract {

    interface ChatPresenter {
        /** The host activity, which receives picker and permission results. */
        void setActionHandler(ActionHandler actionHandler);

        void sendMessage(String message);

        void sendAttachments(List<BelvedereResult> results);

        /** The user left the chat screen. */
        void onBackPressed();

        void destroy();
    }

    interface ChatView {
        void setPresenter(ChatPresenter presenter);

        void updateChatLog(List<ChatLog> chatLog);

        void destroy();
    }
}
