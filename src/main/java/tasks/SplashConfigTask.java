package tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import api.ApiClient;
import crypto.StringDecryptor;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * One-time fetch of the splash and the exit config for the app named by execute(name). Each good
 * body is kept under "splash_json" / "exit_json", which the screens read when offline.
 */
public class SplashConfigTask extends AsyncTask<String, Void, Void> {

    private final SharedPreferences prefs;

    public SplashConfigTask(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    @Override
    protected Void doInBackground(String... names) {
        // Both fetches run one after the other on the task's background thread. names[0] must be
        // present.
        keep("splash_json", "F45373D5778D7CCB8B881D6CB733CE1A27C3E896EBD9DDF2581C24CB1C803AE1", names[0]);
        keep("exit_json", "F45373D5778D7CCB8B881D6CB733CE1AC971FCB0BBA330E33B42EED1F884B2B3", names[0]);
        return null;
    }

    private void keep(String key, String endpoint, String name) {
        try {
            // Form encoding turns a space into '+': "Splash Exit" is sent as app_name=Splash+Exit.
            String body = ApiClient.download(StringDecryptor.decrypt(endpoint)
                    + "?app_name=" + URLEncoder.encode(name, "UTF-8"), false);
            // Only a body whose status is true replaces the kept one, so a failed fetch leaves the
            // earlier cache in place.
            if (new JSONObject(body).getBoolean("status")) {
                // commit writes synchronously, which is acceptable on this background thread.
                prefs.edit().putString(key, body).commit();
            }
        } catch (Exception e) {
            // Each key fails on its own: an error on the splash fetch does not stop the exit
            // fetch.
            e.printStackTrace();
        }
    }
}
