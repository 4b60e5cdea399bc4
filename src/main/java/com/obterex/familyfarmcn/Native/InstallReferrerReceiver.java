/*
 * Receives broadcasts, but its constructor and onReceive are empty, so every delivered intent is
 * ignored.
 */
package com.obterex.familyfarmcn.Native;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReferrerReceiver extends BroadcastReceiver {
    public InstallReferrerReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
