package api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import config.AppConfig;
import models.ServerApp;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a config JSON on a background thread and reports its apps on the main thread.
 */
public class ApiClient {

    public interface ApiCallback {
        void onAppsLoaded(ArrayList<ServerApp> apps, boolean isNonCache);
    }

    /**
     * Reports isNonCache as !withCache. A failed request, a null url, a false "status" or broken
     * JSON reports null.
     */
    public void fetchConfig(final ApiCallback callback, final String url, final boolean withCache) {
        // A new thread per call, so the download never runs on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<ServerApp> apps = loadApps(url, withCache);
                // The callback always runs on the main looper, so it may touch views. It gets null
                // on any failure.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // isNonCache is only the inverse of withCache. It does not say where the
                        // body actually came from.
                        callback.onAppsLoaded(apps, !withCache);
                    }
                });
            }
        }).start();
    }

    private ArrayList<ServerApp> loadApps(String url, boolean withCache) {
        try {
            JSONObject response = new JSONObject(download(url, withCache));
            // A missing "status" throws, and the catch then returns null, as for a false one.
            if (!response.getBoolean("status")) {
                return null;
            }
            // As in the screens' offline code, only non-empty links replace the held ones.
            if (!TextUtils.isEmpty(response.optString("ac_link"))) {
                // The links are stored before "data" is read, so a body with good links and a
                // broken "data" still updates them while reporting null.
                AppConfig.acLink = response.optString("ac_link");
            }
            if (!TextUtils.isEmpty(response.optString("privacy_link"))) {
                AppConfig.privacyLink = response.optString("privacy_link");
            }
            // A missing "data" throws and gives null. An empty array gives an empty list.
            return parseApps(response.getJSONArray("data"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public ArrayList<ServerApp> parseApps(JSONArray data) throws JSONException {
        ArrayList<ServerApp> apps = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            // optString gives "" for a missing name or link. Such an app still gets a cell, and
            // its empty link is ignored on tap.
            apps.add(new ServerApp(item.optString("app_name"), item.optString("app_link")));
        }
        return apps;
    }

    /**
     * GETs the url and returns the body; an error status throws.
     */
    public static String download(String url, boolean withCache) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // With withCache false, this connection bypasses the HTTP cache.
        connection.setUseCaches(withCache);
        try {
            // The "\\A" delimiter makes next() return the whole stream as one token. An empty body
            // throws NoSuchElementException, and an error status throws IOException from
            // getInputStream.
            return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        } finally {
            // Runs even when reading fails, so the connection is always released.
            connection.disconnect();
        }
    }
}
