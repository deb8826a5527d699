/*
 * Shows two buttons that open the config's privacy and more-apps links from AppConfig. The links
 * are read at tap time, so a link loaded after the screen opened is still used. openLink ignores
 * an empty link, so a tap before any config arrives does nothing.
 */
package com.oblalix.freevpnmaster.SplashExit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.oblalix.freevpnmaster.R;

import adapters.SplashAppAdapter;
import config.AppConfig;

/**
 * Second splash: opens the privacy policy or the more-apps link of the server config. Back leads
 * to the exit screen.
 */
public class S_SecondSplashActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_activity_second_splash);
        findViewById(R.id.btnPrivacy).setOnClickListener(this);
        findViewById(R.id.btnMoreApps).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPrivacy:
                SplashAppAdapter.openLink(this, AppConfig.privacyLink);
                break;
            case R.id.btnMoreApps:
                SplashAppAdapter.openLink(this, AppConfig.acLink);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back starts the exit screen without calling super or finish, so this screen stays on the
        // back stack beneath it.
        startActivity(new Intent(this, S_ExitActivity.class));
    }
}
