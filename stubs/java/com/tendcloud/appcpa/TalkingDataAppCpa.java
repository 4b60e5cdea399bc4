// Stand-in for TalkingData's TalkingDataAppCpa (ad attribution); not the real TalkingData SDK.
package com.tendcloud.appcpa;

import android.util.Log;

/** Ad attribution events; here they are only logged. */
public class TalkingDataAppCpa {

    private static String TAG = "TalkingDataAppCpa";

    public static void onRegister(String accountId) {
        Log.d(TAG, "onRegister:" + accountId);
    }
}
