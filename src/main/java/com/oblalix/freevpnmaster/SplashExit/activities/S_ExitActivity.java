/*
 * Runs the exit screen, which shows a three-column grid of server-provided apps and a confirmation
 * dialog with yes and no buttons. The app list comes from the shared AppConfig.exitApps list, a
 * network fetch through ApiClient, or the cached "exit_json" string, depending on connectivity
 * when refreshApps is called. Fetch results come back through onAppsLoaded, and every path ends in
 * showApps, which opens the dialog if the list is empty. A network-change receiver is registered
 * in onResume and removed in onPause, so it exists only while the screen is in the foreground.
 */
package com.oblalix.freevpnmaster.SplashExit.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblalix.freevpnmaster.R;
import com.oblalix.freevpnmaster.SplashExit.Receiver.S_NetworkChangeReceiver;

import adapters.ExitAppAdapter;
import api.ApiClient;
import config.AppConfig;
import crypto.StringDecryptor;
import models.ServerApp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class S_ExitActivity extends AppCompatActivity implements ApiClient.ApiCallback, View.OnClickListener {

    private  ExitAppAdapter adapter;
    private ImageView yesButton;
    private ImageView noButton;
    private RecyclerView appList;

    private LinearLayout exitDialog;
    /**
     * Created anew in each onResume and unregistered in onPause; the two calls must stay paired,
     * or unregisterReceiver is handed a receiver that was never registered.
     */
    private S_NetworkChangeReceiver networkReceiver;
    private ApiClient apiClient;


    /**
     * Replaces the adapter on every call rather than updating it, so the grid always shows exactly
     * the list passed in.
     */
    private void showApps(ArrayList<ServerApp> apps) {
        appList.setVisibility(View.VISIBLE);

        // An empty list slides the exit dialog in at once, so the user can still leave the screen
        // when there are no apps to show.
        if (apps.size() <= 0) {
            exitDialog.setVisibility(View.VISIBLE);
            exitDialog.setAnimation(AnimationUtils.loadAnimation(this, R.anim.s_anim_left_slide));
        }

        adapter = new ExitAppAdapter(this, apps);
        appList.setAdapter(adapter);
    }

    /**
     * Picks one of two encrypted endpoint strings by the flag and passes the flag on to
     * fetchConfig; the result arrives later in onAppsLoaded. The string used when withCache is
     * true is the same one S_FirstSplashActivity uses for its cache fetch.
     */
    private void loadAds(boolean  withCache) {
        final String url = StringDecryptor.decrypt(withCache
                ? "F45373D5778D7CCB8B881D6CB733CE1A27C3E896EBD9DDF2581C24CB1C803AE1"
                : "F45373D5778D7CCB8B881D6CB733CE1AC971FCB0BBA330E33B42EED1F884B2B3");
        apiClient.fetchConfig(this, url, withCache);
    }

    private void initViews() {
        appList = findViewById(R.id.rvApplist);
        appList.setHasFixedSize(true);
        // Three columns, scrolling vertically.
        appList.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false));
        exitDialog = findViewById(R.id.exit_dialog);
        exitDialog.setSelected(true);
        yesButton = findViewById(R.id.txtYes);
        yesButton.setOnClickListener(this);
        noButton = findViewById(R.id.txtNo);
        noButton.setOnClickListener(this);
    }


    /**
     * Offline fallback that reads the stored "exit_json" response. With no stored JSON, only the
     * dialog is shown. With a false "status", nothing changes. A JSON error is only logged, so the
     * grid and dialog stay as they were.
     */
    private void loadExitConfig() {
        String exitJson = AppConfig.getCachedJson(this, "exit_json");
        if (!TextUtils.isEmpty(exitJson)) {
            try {
                JSONObject response = new JSONObject(exitJson);
                if (response.getBoolean("status")) {

                    // Only a non-empty link replaces the value already held in AppConfig.
                    if (response.optString("ac_link") != null &&
                            !TextUtils.isEmpty(response.optString("ac_link"))) {
                        AppConfig.acLink = response.optString("ac_link");
                    }


                    if (response.optString("privacy_link") != null &&
                            !TextUtils.isEmpty(response.optString("privacy_link"))) {
                        AppConfig.privacyLink = response.optString("privacy_link");
                    }
                    JSONArray data = response.getJSONArray("data");
                    // An empty "data" array still goes through showApps, so the empty-list branch
                    // there opens the dialog.
                    if (data.length()==0) {
                        AppConfig.exitApps = new ArrayList<>();
                        showApps(AppConfig.exitApps);
                    } else
                    {   AppConfig.exitApps = apiClient.parseApps(data);
                        showApps(AppConfig.exitApps);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            exitDialog.setVisibility(View.VISIBLE);
            exitDialog.setAnimation(AnimationUtils.loadAnimation(this, R.anim.s_anim_left_slide));
        }
    }

    /**
     * Only results flagged as non-cache replace exitApps; other results are ignored here. A null
     * list becomes an empty one, so the size check in showApps cannot fail.
     */
    @Override
    public void onAppsLoaded(ArrayList<ServerApp> apps, boolean isNonCache) {
        if (isNonCache) {
            AppConfig.exitApps = apps != null ? apps : new ArrayList<ServerApp>();
            showApps(AppConfig.exitApps);
        }
    }

    @Override
    public void onBackPressed() {
        // Back only reveals the dialog; once it is visible, back does nothing further, so leaving
        // goes through the yes or no buttons.
        if (exitDialog.getVisibility() == View.GONE) {
            exitDialog.setVisibility(View.VISIBLE);
            exitDialog.setAnimation(AnimationUtils.loadAnimation(this, R.anim.s_anim_left_slide));
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtYes:
                startActivity(new Intent(this, S_ThankyouActivity.class));
            case R.id.txtNo:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.s_activity_exit);
        apiClient = new ApiClient();
        initViews();

    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        networkReceiver = new S_NetworkChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Online, any apps already held are shown at once and a fetch is then started, which may
     * replace them through onAppsLoaded. Offline, the cached JSON is used instead.
     */
    public void refreshApps() {
        if (AppConfig.isNetworkAvailable(this)) {

            if (AppConfig.exitApps.size() > 0) {
                showApps(AppConfig.exitApps);
            }

            loadAds(true);
        } else {
            loadExitConfig();
        }
    }
}
