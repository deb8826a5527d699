/*
 * Runs the first launch screen, which shows a grid of server-provided apps, a native banner ad,
 * and start buttons that lead to S_SecondSplashActivity. onCreate starts a one-time config task on
 * the first online launch and requests storage permissions. initAds then either fetches the app
 * lists online or reads the cached "splash_json". Fetch results come back through onAppsLoaded,
 * which fills AppConfig.splashApps for display and stores AppConfig.exitApps for the exit screen.
 * A network-change receiver lives only between onResume and onPause.
 */
package com.oblalix.freevpnmaster.SplashExit.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblalix.freevpnmaster.R;
import com.oblalix.freevpnmaster.SplashExit.Receiver.S_NetworkChangeReceiver;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import adapters.SplashAppAdapter;
import api.ApiClient;
import config.AppConfig;
import crypto.StringDecryptor;
import models.ServerApp;
import tasks.SplashConfigTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class S_FirstSplashActivity extends AppCompatActivity implements View.OnClickListener, ApiClient.ApiCallback {

    RecyclerView appList;
    private NativeBannerAd nativeBannerAd;
    private NativeAdLayout adLayout;
    private LinearLayout nativeAdView;
    /**
     * Static, so it is shared by every instance of this activity and is reassigned on each
     * checkAndFetchConfig call.
     */
    static SharedPreferences prefs;
    static SharedPreferences.Editor prefsEditor;
    String gmState;
    private SplashAppAdapter adapter;
    private S_NetworkChangeReceiver networkReceiver;
    private ApiClient apiClient;
    /**
     * Never assigned in this class, so it keeps the int default of 0 and the first-run check
     * depends only on the stored "gm" value.
     */
    private int launchCount;

    /**
     * Loads the banner asynchronously. The listener hides the ad card on error and shows it on
     * load. It renders the ad only when the loaded ad is still the one held in the nativeBannerAd
     * field.
     */
    private void loadNativeBannerAd(final Context context) {

        nativeBannerAd = new NativeBannerAd(context, context.getString(R.string.fb_banner_native));
        NativeAdListener nativeAdListener = new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("diversity", "onError: " + adError.getErrorMessage());
                findViewById(R.id.cv_native_ad).setVisibility(View.GONE);

            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("divrsity", "onAdLoaded: " + ad);

                findViewById(R.id.cv_native_ad).setVisibility(View.VISIBLE);
                // Guards against a callback for an ad object that has since been replaced or
                // cleared.
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }

                showNativeAd(context, nativeBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        nativeBannerAd.setAdListener(nativeAdListener);
        nativeBannerAd.loadAd();

    }

    /**
     * Relies on adLayout having been set in initAds before the ad loads. The method clears old
     * content, inflates a fresh view, and fills it from the ad.
     */
    private void showNativeAd(Context context, NativeBannerAd nativeBannerAd) {

        // Detaches any earlier registration before the old views are removed, so the ad is bound
        // only to the newly inflated view.
        nativeBannerAd.unregisterView();

        adLayout.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(context);
        nativeAdView = (LinearLayout) inflater.inflate(R.layout.fb_banner_native_ads, adLayout, false);
        adLayout.addView(nativeAdView);

        RelativeLayout adChoicesContainer = nativeAdView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(context, nativeBannerAd, adLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = nativeAdView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = nativeAdView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = nativeAdView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);

        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space in the layout when there is no call
        // to action.
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Only the title and the call-to-action button respond to clicks; the icon is passed
        // separately as the ad's icon view.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeBannerAd.registerViewForInteraction(nativeAdView, nativeAdIconView, clickableViews);


    }

    private void showApps(ArrayList<ServerApp> apps) {
        appList.setVisibility(View.VISIBLE);
        adapter = new SplashAppAdapter(this, apps);
        appList.setAdapter(adapter);
    }

    /**
     * Empty on purpose in effect: back does nothing, so this screen is left only through the start
     * buttons.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Both start buttons open the same next screen and close this one; any other view returns
        // before startActivity.
        switch (v.getId()) {
            case R.id.ll_getstart:
                intent = new Intent(S_FirstSplashActivity.this, S_SecondSplashActivity.class);
                break;
            case R.id.ll_getstart2:
                intent = new Intent(S_FirstSplashActivity.this, S_SecondSplashActivity.class);
                break;
            default:
                return;
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.s_activity_first_splash);
        apiClient = new ApiClient();
        // Runs before the grid is set up, since it only touches preferences and may start the
        // background config task.
        checkAndFetchConfig(getResources().getString(R.string.app_name));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermissions();
        }
        appList = findViewById(R.id.rvApplist);
        appList.setHasFixedSize(true);
        appList.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false));

    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 111: {
                Map<String, Integer> perms = new HashMap<>();
                // The defaults are PERMISSION_GRANTED, so a permission absent from
                // the result arrays counts as granted. Any denial shows a toast and closes the
                // activity.
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // Assumes grantResults has at least as many entries as permissions, as the
                // platform callback supplies.
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                } else {
                    Toast.makeText(getApplicationContext(), "My App cannot run without Storage & Microphone Permissions.\nRelaunch My App or allow permissions in Applications Settings", Toast.LENGTH_LONG).show();
                    finish();
                }
                return;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        networkReceiver = new S_NetworkChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * With network, this starts the banner ad and a non-cache fetch. If exitApps is empty, a cache
     * fetch follows. If no splash apps are held yet, a cache fetch is issued. Offline,
     * only the cached splash JSON is used.
     */
    public void initAds() {
        if (AppConfig.isNetworkAvailable(this)) {


            // Must be assigned before loadNativeBannerAd, because showNativeAd uses adLayout when
            // the ad finishes loading.
            adLayout = findViewById(R.id.native_banner_ad_container);
            loadNativeBannerAd(this);
            loadAdsWithoutCache();

            // With both lists empty, for example on a cold start, this issues one non-cache fetch
            // and two cache fetches: one here and one in the else branch below.
            if (AppConfig.exitApps.size() <= 0) {
                loadAdsWithCache();
            }
            if (AppConfig.splashApps.size() > 0) {
                showApps(AppConfig.splashApps);
            } else {
                loadAdsWithCache();
            }

        } else {
            loadSplashConfig();
        }
    }

    /**
     * Offline path that reads the stored "splash_json" response. It shows parsed apps only when
     * "data" is non-empty and does not store them in AppConfig.splashApps. A false "status" or a
     * JSON error leaves the grid unchanged.
     */
    private void loadSplashConfig() {
        String splashJson = AppConfig.getCachedJson(this, "splash_json");

        if (!TextUtils.isEmpty(splashJson)) {
            try {
                JSONObject response = new JSONObject(splashJson);
                if (response.getBoolean("status")) {

                    if (response.optString("ac_link") != null &&
                            !TextUtils.isEmpty(response.optString("ac_link"))) {
                        AppConfig.acLink = response.optString("ac_link");
                    }


                    if (response.optString("privacy_link") != null &&
                            !TextUtils.isEmpty(response.optString("privacy_link"))) {
                        AppConfig.privacyLink = response.optString("privacy_link");
                    }
                    JSONArray data = response.getJSONArray("data");
                    if (data.length() != 0) {
                        showApps(apiClient.parseApps(data));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Results not flagged as non-cache become the displayed splash list. Non-cache results only
     * refresh exitApps for the exit screen, without changing this grid. A null or empty list
     * becomes a new empty list in both cases.
     */
    @Override
    public void onAppsLoaded(ArrayList<ServerApp> apps, boolean isNonCache) {
        if (!isNonCache) {
            if (apps == null || apps.size() <= 0) {
                AppConfig.splashApps = new ArrayList<>();
            } else {
                AppConfig.splashApps = apps;
            }
            showApps(AppConfig.splashApps);
        } else {
            AppConfig.exitApps = apps != null && apps.size() > 0 ? apps : new ArrayList<ServerApp>();
        }
    }

    /**
     * Adds the permission to the list when it is not yet granted. It returns false only when the
     * permission is missing and no rationale is due. Below API 23 nothing is added and the result
     * is true.
     */
    private boolean addPermissionIfMissing(List<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    /**
     * The "gm" preference moves from empty to "0" on first run and to "1" after the task starts.
     * Example: first run offline leaves "0", so the next online launch starts the task. After
     * that, "1" stops it from running again.
     */
    private void checkAndFetchConfig(String name) {
        prefs = this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
        gmState = prefs.getString("gm", "");

        if (launchCount == 0 && gmState.equals("")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("gm", "0");
            editor.commit();
            gmState = prefs.getString("gm", "");
        }

        if (AppConfig.isNetworkAvailable(this)) {
            try {
                if (gmState.equals("0")) {
                    // "gm" is set to "1" only if execute returns normally. An exception skips the
                    // write, and the empty catch lets the screen continue.
                    new SplashConfigTask(getApplicationContext()).execute(name);
                    prefsEditor = prefs.edit();
                    prefsEditor.putString("gm", "1");
                    prefsEditor.commit();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Requests only the permissions that are not yet granted, with request code 111, which
     * onRequestPermissionsResult handles. When both are already granted, no request is made.
     */
    private void requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsNeeded = new ArrayList<>();
            List<String> permissionsList = new ArrayList<>();
            if (!addPermissionIfMissing(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE))
                permissionsNeeded.add("Read Storage");
            if (!addPermissionIfMissing(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                permissionsNeeded.add("Write Storage");


            if (permissionsList.size() > 0) {

                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                        111);
                return;
            }

        }
    }

    /**
     * Passes false to fetchConfig. The string is the same as the one S_ExitActivity uses when
     * loadAds is called with false.
     */
    private void loadAdsWithoutCache() {
        final String url = StringDecryptor.decrypt("F45373D5778D7CCB8B881D6CB733CE1AC971FCB0BBA330E33B42EED1F884B2B3");
        apiClient.fetchConfig(this, url, false);
    }

    /**
     * Passes true to fetchConfig, with the same string S_ExitActivity uses for its cached fetch.
     */
    private void loadAdsWithCache() {
        final String url = StringDecryptor.decrypt("F45373D5778D7CCB8B881D6CB733CE1A27C3E896EBD9DDF2581C24CB1C803AE1");
        apiClient.fetchConfig(this, url, true);
    }
}
