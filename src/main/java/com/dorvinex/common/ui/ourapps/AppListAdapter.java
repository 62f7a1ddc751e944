/*
 * Binds a list of AppEntry items to RecyclerView rows, each showing a name, a subtitle and an icon
 * loaded through ImageLoader, and wires the row controls either to launch the app or to open its
 * store page. For each row, onBindViewHolder checks whether the package is on the device. If it is
 * not, only the install icon is shown. If it is, an open button appears, unless the package is
 * this app itself, which is instead drawn with black text on a highlighted background. Every click
 * is also logged as an "OurApps" event with the action download, open or more.
 */
package com.dorvinex.common.ui.ourapps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.common.AppHelpers;
import com.dorvinex.common.DrawableIds;
import com.dorvinex.common.LayoutIds;
import com.dorvinex.common.ViewIds;
import com.dorvinex.common.loader.ImageLoader;

import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {

    /**
     * Used to inflate rows, check installed packages, start activities and compare against this
     * app's own package name.
     */
    private Context context;
    /**
     * Kept by reference, so the caller's later changes to this list appear after
     * notifyDataSetChanged.
     */
    private List<AppEntry> apps;
    private ImageLoader imageLoader;

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {

        holder.titleView.setText(apps.get(position).getName());
        holder.subtitleView.setText(apps.get(position).getSubtitle());
        imageLoader.displayImage(apps.get(position).getIconUrl(), holder.iconView);

        String pkg = apps.get(position).getPackageName();
        final Uri storeUri = AppHelpers.getStoreUri(pkg);
        boolean availableOnDevice = AppHelpers.isPackageAvailable(context, pkg);
        // Reset on every bind because holders are recycled, and a row previously bound to this app
        // would otherwise keep the highlighted background.
        holder.container.setBackgroundResource(0);
        if (!availableOnDevice) {
            // INVISIBLE rather than GONE keeps the button's space in the row layout.
            holder.openButton.setVisibility(View.INVISIBLE);
            holder.installIcon.setVisibility(View.VISIBLE);
            holder.installIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppHelpers.openStoreUri(context, storeUri);
                    AppHelpers.logFirebaseBundle(context, "OurApps", new String[]{"action"}, new String[]{"download"});
                }
            });
        } else {
            holder.installIcon.setVisibility(View.GONE);
            // Another installed app gets an open button, while this app's own package has nothing
            // to open and is restyled instead.
            if (!context.getPackageName().equals(pkg)) {
                holder.openButton.setVisibility(View.VISIBLE);
            } else {
                holder.titleView.setTextColor(context.getResources().getColor(android.R.color.black));
                holder.subtitleView.setTextColor(context.getResources().getColor(android.R.color.black));
                holder.container.setBackgroundResource(DrawableIds.ownAppBackground);
                holder.openButton.setVisibility(View.GONE);
            }
            // Builds an explicit intent from the package name and the entry's activity name,
            // rather than asking the system for the package's launch intent.
            holder.openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ComponentName cn = new ComponentName(pkg, apps.get(position).getActivityName());
                    Intent launchIntent = new Intent();
                    launchIntent.setComponent(cn);
                    context.startActivity(launchIntent);
                    AppHelpers.logFirebaseBundle(context, "OurApps", new String[]{"action"}, new String[]{"open"});
                }
            });
        }
        // The more link opens the same store page whether or not the app is installed.
        holder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelpers.openStoreUri(context, storeUri);
                AppHelpers.logFirebaseBundle(context, "OurApps", new String[]{"action"}, new String[]{"more"});
            }
        });
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(LayoutIds.ourAppItem, parent, false);
        return new AppViewHolder(view);
    }


    /**
     * Caches the row subviews. The install icon and open button start as GONE, so only
     * onBindViewHolder decides which one appears.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {

        LinearLayout container;
        TextView titleView;
        TextView subtitleView;
        ImageView iconView;
        TextView moreView;
        ImageView installIcon;
        Button openButton;

        public AppViewHolder(View v) {
            super(v);
            container = (LinearLayout) v.findViewById(ViewIds.appItemLayout);
            titleView = (TextView) v.findViewById(ViewIds.appName);
            subtitleView = (TextView) v.findViewById(ViewIds.appSubtitle);
            iconView = (ImageView) v.findViewById(ViewIds.appIcon);
            moreView = (TextView) v.findViewById(ViewIds.moreInfo);
            installIcon = (ImageView) v.findViewById(ViewIds.downloadIcon);
            installIcon.setVisibility(View.GONE);
            openButton = (Button) v.findViewById(ViewIds.openButton);
            openButton.setVisibility(View.GONE);
        }
    }

    /**
     * Each adapter creates its own ImageLoader with the given context.
     */
    public AppListAdapter(Context context, List<AppEntry> apps) {
        this.context = context;
        this.apps = apps;
        imageLoader = new ImageLoader(context);
    }
}
