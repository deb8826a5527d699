/*
 * Binds a list of ServerApp entries to a RecyclerView. Each cell is the inflated s_item_app view,
 * used directly as a TextView that shows the app's name. A tap passes the app's link to openLink,
 * which fires an ACTION_VIEW intent. openLink is static, so other screens reuse it for their own
 * links.
 */
package adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblalix.freevpnmaster.R;

import models.ServerApp;

import java.util.ArrayList;

/**
 * The app grid: a cell per app with its name; a tap opens the app's link.
 */
public class SplashAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * The constructor keeps this reference without copying it, so binding and getItemCount read
     * the list as it is now; a change to it shows only after the adapter is notified.
     */
    private final ArrayList<ServerApp> apps;

    public SplashAppAdapter(Context context, ArrayList<ServerApp> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView.ViewHolder is abstract, which is why the empty anonymous subclass is
        // needed. The cast in onBindViewHolder requires the root of s_item_app to be a TextView.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.s_item_app, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Captured as final so the click listener opens the link of the entry bound here; a later
        // rebind of the holder replaces the listener.
        final ServerApp app = apps.get(position);
        ((TextView) holder.itemView).setText(app.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink(context, app.getLink());
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Opens the link in a viewer; an empty link, or one that nothing can open, is ignored.
     */
    public static void openLink(Context context, String link) {
        // TextUtils.isEmpty is true for both null and "", so a missing link never reaches
        // Uri.parse.
        if (TextUtils.isEmpty(link)) {
            return;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
