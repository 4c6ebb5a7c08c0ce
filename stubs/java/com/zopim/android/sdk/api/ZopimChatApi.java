// Stand-in for the Zopim Chat SDK: starts and resumes the chat and keeps the session's chat log
// in memory (no chat server here, so only the visitor's own messages and files appear).
package com.zopim.android.sdk.api;

import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;

import com.zopim.android.sdk.data.observers.ChatLogObserver;
import com.zopim.android.sdk.model.ChatLog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public final class ZopimChatApi {

    /** The chat log of the current session and its observers. */
    public interface DataSource {
        LinkedHashMap<String, ChatLog> getChatLog();

        void addChatLogObserver(ChatLogObserver observer);

        void deleteChatLogObserver(ChatLogObserver observer);
    }

    private static String accountKey;
    private static ChatImpl currentChat;
    private static final LogSource dataSource = new LogSource();

    private ZopimChatApi() {
    }

    public static void init(String key) {
        accountKey = key;
    }

    /** The running chat, or an ended one when none runs. */
    public static ChatApi resume(FragmentActivity activity) {
        if (currentChat == null) {
            ChatImpl ended = new ChatImpl();
            ended.ended = true;
            return ended;
        }
        return currentChat;
    }

    /** Starts a new chat (for the account given to init) with an empty log. */
    public static ChatApi start(FragmentActivity activity) {
        if (currentChat != null) {
            currentChat.endChat();
        }
        dataSource.clear();
        currentChat = new ChatImpl();
        return currentChat;
    }

    public static DataSource getDataSource() {
        return dataSource;
    }

    private static final class ChatImpl implements ChatApi {

        boolean ended;

        @Override
        public boolean hasEnded() {
            return ended;
        }

        @Override
        public void send(String message) {
            if (!ended) {
                dataSource.add(new ChatLog(ChatLog.Type.CHAT_MSG_VISITOR, message));
            }
        }

        @Override
        public void sendFile(File file) {
            if (!ended) {
                dataSource.add(new ChatLog(ChatLog.Type.CHAT_MSG_VISITOR, file.getName()));
            }
        }

        @Override
        public void endChat() {
            if (!ended) {
                ended = true;
                dataSource.add(new ChatLog(ChatLog.Type.CHAT_MEMBER_LEAVE, "Chat ended"));
                if (currentChat == this) {
                    currentChat = null;
                }
            }
        }
    }

    private static final class LogSource implements DataSource {

        private final LinkedHashMap<String, ChatLog> chatLog = new LinkedHashMap<>();
        private final List<ChatLogObserver> observers = new ArrayList<>();
        private int counter;

        @Override
        public synchronized LinkedHashMap<String, ChatLog> getChatLog() {
            return new LinkedHashMap<>(chatLog);
        }

        @Override
        public synchronized void addChatLogObserver(ChatLogObserver observer) {
            observers.add(observer);
        }

        @Override
        public synchronized void deleteChatLogObserver(ChatLogObserver observer) {
            observers.remove(observer);
        }

        synchronized void clear() {
            chatLog.clear();
            notifyObservers();
        }

        synchronized void add(ChatLog log) {
            chatLog.put(SystemClock.elapsedRealtime() + "-" + (counter++), log);
            notifyObservers();
        }

        private void notifyObservers() {
            for (ChatLogObserver observer : new ArrayList<>(observers)) {
                observer.update(new LinkedHashMap<>(chatLog));
            }
        }
    }
}
