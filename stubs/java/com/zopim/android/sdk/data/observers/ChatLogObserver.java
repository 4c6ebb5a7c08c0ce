// Stand-in for the Zopim Chat SDK: told the whole chat log each time it changes.
package com.zopim.android.sdk.data.observers;

import com.zopim.android.sdk.model.ChatLog;

import java.util.LinkedHashMap;

public abstract class ChatLogObserver {

    public abstract void update(LinkedHashMap<String, ChatLog> chatLog);
}
