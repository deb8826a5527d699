package config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import models.ServerApp;

import java.util.ArrayList;

/**
 * The app lists and links of the server config, held for the session, and the cached config JSON.
 */
public class AppConfig {

    /**
     * Static, so these values last until the process ends. Tests reset the lists before each case.
     */
    public static ArrayList<ServerApp> exitApps = new ArrayList<>();
    public static ArrayList<ServerApp> splashApps = new ArrayList<>();
    public static String acLink = "";
    public static String privacyLink = "";

    /**
     * The string kept under key in the preferences named by the package, "" when absent.
     */
    public static String getCachedJson(Context context, String key) {
        // The same preferences file that SplashConfigTask writes "splash_json" and "exit_json"
        // into.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(key, "");
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which counts as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
