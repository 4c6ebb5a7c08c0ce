// Stand-in for the Zopim Chat SDK: one chat with the account's agents.
package com.zopim.android.sdk.api;

import java.io.File;

public interface ChatApi {

    boolean hasEnded();

    void send(String message);

    void sendFile(File file);

    void endChat();
}
