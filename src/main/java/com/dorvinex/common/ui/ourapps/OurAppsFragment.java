/*
 * Shows a screen listing related apps, fetched as a JSON array through the shared Volley queue in
 * RequestHelper. onCreateView hides both the spinner and the content, sets up launch and install
 * controls for one fixed chess package, then calls loadApps, which shows the spinner until a
 * response arrives. On success, parseApps turns each JSON object into an AppEntry, sorts the list
 * and hands it to showApps, which drops this app's own package and installs a fresh
 * AppListAdapter. On failure, both the spinner and the content are hidden, leaving the list area
 * empty.
 */
package com.dorvinex.common.ui.ourapps;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.dorvinex.common.AppHelpers;
import com.dorvinex.common.LayoutIds;
import com.dorvinex.common.ViewIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OurAppsFragment extends Fragment implements View.OnClickListener {

    RecyclerView appsList;
    private Button playButton;
    private ImageView downloadIcon;
    private List<AppEntry> apps;
    AppListAdapter appsAdapter;
    private LinearLayout contentLayout;
    private ProgressBar loadingBar;

    /**
     * The request URL is kept as a char array and becomes a String only inside loadApps.
     */
    private static final char str[] = {'h', 't', 't', 'p', 's', ':', '/', '/', 'c', 'o', 'n', 'f', 'i', 'g', '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e',
            '/', 'c', 'o', 'n', 'f', 'i', 'g', '/', 'a', 'p', 'p', 's', '.', 'j', 's', 'o', 'n'};

    /**
     * Holds the last raw response, which is read only right after it is set in onResponse.
     */
    private JSONArray appsJson;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(LayoutIds.fragmentOurApps, container, false);
        appsList = (RecyclerView) view.findViewById(ViewIds.appsRecyclerView);
        playButton = (Button) view.findViewById(ViewIds.openButton);
        downloadIcon = (ImageView) view.findViewById(ViewIds.downloadIcon);
        // parseApps appends to this list, and it is recreated here so that a recreated view starts
        // empty.
        apps = new ArrayList<>();
        loadingBar = (ProgressBar) view.findViewById(ViewIds.progressBar);
        contentLayout = (LinearLayout) view.findViewById(ViewIds.contentLayout);
        loadingBar.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        refreshButtons();
        loadApps();
        return view;
    }

    /**
     * Picks between the launch button and the install icon by checking whether a fixed chess
     * package is installed. Both controls share this fragment's onClick, which tells them apart by
     * view id.
     */
    private void refreshButtons() {
        if (AppHelpers.isPackageAvailable(getContext(), "com.selmetec.chess")) {
            playButton.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.GONE);
        } else {
            playButton.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.VISIBLE);
        }
        playButton.setOnClickListener(this);
        downloadIcon.setOnClickListener(this);
    }

    /**
     * Each object must have the keys name, sub, pkg and act, and the icon URL is a fixed base plus
     * pkg plus ".png". A missing key throws a JSONException, which stops the loop and is ignored,
     * so the entries parsed before it are still shown, unsorted.
     */
    private void parseApps(JSONArray appsJsonArray) {
        try {
            for (int i = 0; i < appsJsonArray.length(); i++) {
                JSONObject app = appsJsonArray.getJSONObject(i);
                AppEntry appObject = new AppEntry();
                appObject.setName(app.getString("name"));
                appObject.setSubtitle(app.getString("sub"));
                String pkg = app.getString("pkg");
                appObject.setPackageName(pkg);
                appObject.setIconUrl("https://config.example/config/" + pkg + ".png");
                appObject.setActivityName(app.getString("act"));
                apps.add(appObject);
            }
            Collections.sort(apps, new OwnAppFirstComparator());
        } catch (JSONException e) {
        }
        showApps(apps);
    }

    /**
     * Walks the list by index and steps i back after each removal, so the element shifted into
     * slot i is checked too. For example, packages [own, own, x] leave [x]. The same list is
     * changed in place and returned.
     */
    private List<AppEntry> removeOwnPackage(List<AppEntry> appList) {
        for (int i = 0; i < appList.size(); i++) {
            if (appList.get(i).packageName.equals(getContext().getPackageName())) {
                appList.remove(i);
                i--;
            }
        }
        return appList;
    }

    private void loadApps() {
        loadingBar.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        String url = new String(String.valueOf(str));
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                // Volley delivers both callbacks on the main thread, so they can update views
                // directly.
                appsJson = jsonArray;
                loadingBar.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                // A runtime failure in parsing or adapter setup is printed here, while the content
                // stays visible and may be empty.
                try {
                    parseApps(appsJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.w("EventFragment", "Error " + volleyError);
                loadingBar.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
            }
        });
        // RequestHelper applies its timeout and retry policy before queueing the request.
        RequestHelper.enqueueRequest(jsonArrayRequest, getContext());
    }

    /**
     * The given list is filtered in place, not copied, and each call installs a new adapter.
     */
    public void showApps(List<AppEntry> appList) {
        List<AppEntry> filteredList = removeOwnPackage(appList);
        appsAdapter = new AppListAdapter(getContext(), filteredList);
        appsList.setAdapter(appsAdapter);
        appsList.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppHelpers.logScreen(getActivity(), "Our Apps", getClass().getSimpleName());
    }

    /**
     * Handles only the two controls wired in refreshButtons. The open button launches a fixed
     * activity of the chess package by explicit component.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.openButton) {
            ComponentName cn = new ComponentName("com.selmetec.chess", "com.dorvinex.chessapp.ui.SplashActivity");
            Intent launchIntent = new Intent();
            launchIntent.setComponent(cn);
            startActivity(launchIntent);
        } else if (v.getId() == ViewIds.downloadIcon) {
            Uri storeUri = AppHelpers.getStoreUri("com.selmetec.chess");
            AppHelpers.openStoreUri(getContext(), storeUri);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (appsAdapter != null) {
            appsAdapter.notifyDataSetChanged();
        }
    }

    
    /**
     * Puts this app's own package ahead of the others and treats every other pair as equal.
     * Collections.sort is stable, so the remaining entries keep their JSON order.
     */
    class OwnAppFirstComparator implements Comparator<AppEntry> {
        OwnAppFirstComparator() {
        }

        @Override
        public int compare(AppEntry app1, AppEntry app2) {
            String pkg1 = app1.packageName;
            String pkg2 = app2.packageName;
            if (getContext().getPackageName().equals(pkg1)) {
                return -1;
            }
            if (getContext().getPackageName().equals(pkg2)) {
                return 1;
            }
            return 0;
        }
    }
}
