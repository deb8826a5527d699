/*
 * Forwards each connectivity broadcast to the screen that registered it. The first splash reloads
 * through initAds, the exit screen reloads its app grid through refreshApps, and any other
 * activity gets no reaction.
 */
package com.oblalix.freevpnmaster.SplashExit.Receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oblalix.freevpnmaster.SplashExit.activities.S_ExitActivity;
import com.oblalix.freevpnmaster.SplashExit.activities.S_FirstSplashActivity;

/**
 * Registered by a screen for CONNECTIVITY_ACTION; each change (re)loads that screen's content.
 */
public class S_NetworkChangeReceiver extends BroadcastReceiver {

    private final Activity activity;

    /**
     * The activity given here is the only one this receiver ever calls back.
     */
    public S_NetworkChangeReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity instanceof S_FirstSplashActivity) {
            ((S_FirstSplashActivity) activity).initAds();
        } else if (activity instanceof S_ExitActivity) {
            ((S_ExitActivity) activity).refreshApps();
        }
    }
}
