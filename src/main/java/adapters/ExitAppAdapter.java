package adapters;

import android.content.Context;

import models.ServerApp;

import java.util.ArrayList;

/**
 * The exit screen's app grid; it is the splash grid.
 */
public class ExitAppAdapter extends SplashAppAdapter {

    /**
     * Adds nothing to SplashAppAdapter, so exit cells bind and open links the same way.
     */
    public ExitAppAdapter(Context context, ArrayList<ServerApp> apps) {
        super(context, apps);
    }
}
