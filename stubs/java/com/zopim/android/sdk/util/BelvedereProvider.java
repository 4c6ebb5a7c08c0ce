// Stand-in for the Zopim Chat SDK: hands out the app's one Belvedere (file picker) instance.
package com.zopim.android.sdk.util;

import android.content.Context;

import com.zendesk.belvedere.Belvedere;

public enum BelvedereProvider {
    INSTANCE;

    private Belvedere belvedere;

    public synchronized Belvedere getInstance(Context context) {
        if (belvedere == null) {
            belvedere = new Belvedere(context.getApplicationContext());
        }
        return belvedere;
    }
}
