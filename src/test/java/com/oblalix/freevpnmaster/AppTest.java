/*
 * Drives the real screens under Robolectric against a local HTTP server. The server answers the
 * path /splash with SPLASH_JSON and every other path with EXIT_JSON, and it logs each request URI.
 * The endpoint strings that StringDecryptor.decrypt resolves are set as system properties that
 * point at this server. Each test starts screens through launch, which sends the connectivity
 * broadcast and then alternates main-looper idling with real sleeps, so background fetch threads
 * can post their results back.
 */
package com.oblalix.freevpnmaster;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblalix.freevpnmaster.SplashExit.activities.S_ExitActivity;
import com.oblalix.freevpnmaster.SplashExit.activities.S_FirstSplashActivity;
import com.oblalix.freevpnmaster.SplashExit.activities.S_SecondSplashActivity;
import com.oblalix.freevpnmaster.SplashExit.activities.S_ThankyouActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import config.AppConfig;
import models.ServerApp;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The screens, as the app joins them, against a config server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Holds two apps and a privacy link but no ac_link; the tests read the names A and B back from
     * the grid.
     */
    static final String SPLASH_JSON = "{\"status\":true,\"privacy_link\":\"https://p\",\"data\":["
            + "{\"app_name\":\"A\",\"app_link\":\"https://a\"},{\"app_name\":\"B\",\"app_link\":\"https://b\"}]}";
    /**
     * Holds one app and no links, so loading it leaves the held links unchanged.
     */
    static final String EXIT_JSON = "{\"status\":true,\"data\":[{\"app_name\":\"C\",\"app_link\":\"https://c\"}]}";

    final Context app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    /**
     * A Vector, because the server's handler thread appends to it while the test thread reads it.
     */
    final List<String> requests = new Vector<>();
    HttpServer server;

    @Before
    public void setUp() throws IOException {
        // These fields are static, so without a reset one test's apps would carry over into the
        // next.
        AppConfig.exitApps = new ArrayList<>();
        AppConfig.splashApps = new ArrayList<>();
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.add(exchange.getRequestURI().toString());
                // getPath drops the query, so only the exact path /splash gets the splash body;
                // /exit?app_name=… and any other path get EXIT_JSON.
                byte[] body = (exchange.getRequestURI().getPath().equals("/splash") ? SPLASH_JSON : EXIT_JSON).getBytes();
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The keys are the exact endpoint strings passed to StringDecryptor.decrypt in
        // SplashConfigTask, so decrypt returns these URLs.
        System.setProperty("F45373D5778D7CCB8B881D6CB733CE1A27C3E896EBD9DDF2581C24CB1C803AE1", base + "/splash");
        System.setProperty("F45373D5778D7CCB8B881D6CB733CE1AC971FCB0BBA330E33B42EED1F884B2B3", base + "/exit");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void firstOnlineStartKeepsTheConfigOnce() throws Exception {
        launch(S_FirstSplashActivity.class);
        launch(S_FirstSplashActivity.class);
        assertEquals("1", prefs.getString("gm", null));
        assertEquals(SPLASH_JSON, AppConfig.getCachedJson(app, "splash_json"));
        assertEquals(EXIT_JSON, AppConfig.getCachedJson(app, "exit_json"));
        // URLEncoder turns the space into +, so the logged URI ends in app_name=Splash+Exit. A
        // count of 1 over two launches shows the exit config was fetched on only one start.
        assertEquals(1, Collections.frequency(requests, "/exit?app_name=Splash+Exit"));
    }

    @Test
    public void deniedStorageShowsTheToastAndCloses() {
        Activity splash = Robolectric.buildActivity(S_FirstSplashActivity.class).setup().get();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // Answers request code 111 with the second permission denied; the screen must then show
        // its refusal toast and finish.
        splash.onRequestPermissionsResult(111, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("My App cannot run"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstSplashOnlineShowsTheAdAndTheGridAndKeepsTheExitApps() throws Exception {
        Activity splash = launch(S_FirstSplashActivity.class);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.cv_native_ad).getVisibility());
        assertEquals("Test Ad", ((TextView) splash.findViewById(R.id.native_ad_title)).getText().toString());
        assertEquals(Arrays.asList("A", "B"), shown(splash));
        // The splash start also fills the held exit apps, here with EXIT_JSON's single entry C.
        assertEquals("C", AppConfig.exitApps.get(0).getName());
        assertEquals(1, AppConfig.exitApps.size());
    }

    @Test
    public void firstSplashOfflineShowsTheCachedAppsUnlessTheCacheIsBad() throws Exception {
        // With no active network, the screen reads splash_json from preferences instead of
        // fetching; the privacy link then comes from that cached body.
        offline();
        prefs.edit().putString("splash_json", SPLASH_JSON).commit();
        assertEquals(Arrays.asList("A", "B"), shown(launch(S_FirstSplashActivity.class)));
        assertEquals("0", prefs.getString("gm", null));
        assertEquals("https://p", AppConfig.privacyLink);
        // Two bad caches are tried: truncated JSON that fails to parse, and a well-formed body
        // whose status is false. Either one leaves the grid with no adapter at all.
        for (String bad : new String[]{"{\"status\":", "{\"status\":false,\"data\":[{\"app_name\":\"X\"}]}"}) {
            prefs.edit().putString("splash_json", bad).commit();
            Activity splash = launch(S_FirstSplashActivity.class);
            assertNull(((RecyclerView) splash.findViewById(R.id.rvApplist)).getAdapter());
        }
    }

    @Test
    public void startButtonsOpenTheSecondSplashAndBackDoesNothing() throws Exception {
        for (int id : new int[]{R.id.ll_getstart, R.id.ll_getstart2}) {
            Activity splash = launch(S_FirstSplashActivity.class);
            // Back is swallowed, so the screen must not finish until a start button is pressed.
            splash.onBackPressed();
            assertFalse(splash.isFinishing());
            splash.findViewById(id).performClick();
            assertEquals(S_SecondSplashActivity.class.getName(), nextClass(splash));
            assertTrue(splash.isFinishing());
        }
    }

    @Test
    public void secondSplashOpensTheLinksAndBackOpensTheExitScreen() {
        AppConfig.privacyLink = "https://p";
        AppConfig.acLink = "";
        Activity second = Robolectric.buildActivity(S_SecondSplashActivity.class).setup().get();
        // An empty acLink makes openLink return early, so no activity starts.
        second.findViewById(R.id.btnMoreApps).performClick();
        assertNull(shadowOf(second).getNextStartedActivity());
        second.findViewById(R.id.btnPrivacy).performClick();
        assertEquals("https://p", viewed(second));
        AppConfig.acLink = "https://m";
        second.findViewById(R.id.btnMoreApps).performClick();
        assertEquals("https://m", viewed(second));
        second.onBackPressed();
        assertEquals(S_ExitActivity.class.getName(), nextClass(second));
    }

    @Test
    public void exitScreenOnlineListsTheHeldAppsAndFetches() throws Exception {
        // Even online, the grid shows the held apps rather than fetched ones, while exactly one
        // /splash request is made.
        AppConfig.exitApps = new ArrayList<>(Arrays.asList(new ServerApp("H", "https://h")));
        Activity exit = launch(S_ExitActivity.class);
        assertEquals(Arrays.asList("H"), shown(exit));
        assertEquals(1, Collections.frequency(requests, "/splash"));
        // A tap on a cell opens the app's link.
        ((RecyclerView) exit.findViewById(R.id.rvApplist)).getChildAt(0).performClick();
        assertEquals("https://h", viewed(exit));
    }

    @Test
    public void exitScreenOfflineListsTheCachedAppsOrShowsTheDialog() throws Exception {
        offline();
        prefs.edit().putString("exit_json", EXIT_JSON).commit();
        Activity exit = launch(S_ExitActivity.class);
        assertEquals(Arrays.asList("C"), shown(exit));
        assertEquals(View.GONE, exit.findViewById(R.id.exit_dialog).getVisibility());
        // An empty data array and an absent cache both count as nothing to show, so the exit
        // dialog appears.
        for (String cached : new String[]{"{\"status\":true,\"data\":[]}", ""}) {
            prefs.edit().putString("exit_json", cached).commit();
            exit = launch(S_ExitActivity.class);
            assertEquals(View.VISIBLE, exit.findViewById(R.id.exit_dialog).getVisibility());
        }
    }

    @Test
    public void serverDownLeavesTheExitAppsEmptyNotNull() throws Exception {
        AppConfig.exitApps = new ArrayList<>(Arrays.asList(new ServerApp("H", "https://h")));
        // With the server gone the fetch fails, and the exit apps must become an empty list,
        // neither the held H nor null.
        server.stop(0);
        launch(S_FirstSplashActivity.class);
        assertTrue(AppConfig.exitApps.isEmpty());
    }

    @Test
    public void exitDialogYesThanksAndClosesTheAppNoCloses() {
        Activity exit = Robolectric.buildActivity(S_ExitActivity.class).setup().get();
        // Back opens the exit dialog in the layout instead of finishing the screen.
        exit.onBackPressed();
        assertEquals(View.VISIBLE, exit.findViewById(R.id.exit_dialog).getVisibility());
        assertFalse(exit.isFinishing());
        exit.findViewById(R.id.txtYes).performClick();
        assertEquals(S_ThankyouActivity.class.getName(), nextClass(exit));
        assertTrue(exit.isFinishing());
        Activity thanks = Robolectric.buildActivity(S_ThankyouActivity.class).setup().get();
        assertFalse(thanks.isFinishing());
        // Three seconds of looper time pass the thank-you screen's 2000 ms delay, after which
        // finishAffinity marks it finishing.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(thanks.isFinishing());
        exit = Robolectric.buildActivity(S_ExitActivity.class).setup().get();
        exit.findViewById(R.id.txtNo).performClick();
        assertNull(shadowOf(exit).getNextStartedActivity());
        assertTrue(exit.isFinishing());
    }

    private void offline() {
        // A null active network makes AppConfig.isNetworkAvailable return false, which the screens
        // treat as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Starts the screen, sends the connectivity broadcast and lets the fetches answer. */
    private Activity launch(Class<? extends Activity> screen) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Twenty rounds of 50 ms looper idling plus a 50 ms real sleep give about one second of
        // wall time. That lets fetch threads finish and lets what they post run. Idling alone
        // would not wait for those threads.
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return activity;
    }

    /**
     * Reads only the attached child views, so it lists what the grid has laid out, not the whole
     * adapter.
     */
    private List<String> shown(Activity activity) {
        RecyclerView grid = activity.findViewById(R.id.rvApplist);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i)).getText().toString());
        }
        return names;
    }

    private String nextClass(Activity activity) {
        // Pops the next started intent, so each call consumes one start; with none started,
        // getComponent is called on null and throws.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private String viewed(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }
}
