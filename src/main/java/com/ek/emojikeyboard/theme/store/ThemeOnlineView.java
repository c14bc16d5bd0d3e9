/*
 * Shows the online theme catalog in a grid and drives downloads of the themes picked from it. A
 * ThemeLoadTask reads the theme config JSON on a pool thread and builds its own item list. On the
 * UI thread it copies that list into the shared themes list and then either rebuilds or notifies
 * the adapter. Tapping an item opens a confirm dialog, which starts ThemeDownLoadService and a
 * poller that reads progress and result flags from default shared preferences every 200 ms.
 * restoreState must run before onShow, because bindViews is what sets gridView for refreshAdapter.
 */
package com.ek.emojikeyboard.theme.store;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ek.emojikeyboard.R;
import com.ek.emojikeyboard.theme.BuiltinTheme;
import com.ek.emojikeyboard.theme.ThemeDownLoadService;
import com.ek.emojikeyboard.utils.CircleProgress;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeOnlineView extends ThemeView implements AdapterView.OnItemClickListener, View.OnClickListener {

    private GridView gridView;
    private TextView reloadView;
    private LinearLayout noNetworkLayout;

    private ThemeListAdapter adapter;
    private List<ThemeItem> themes;
    /**
     * Makes only the first onShow start a load; onDestroy also clears it so a later onShow does
     * nothing.
     */
    private boolean needsLoad = true;
    private ThemeLoadTask loadTask;

    /**
     * Static, so it is shared by every instance; it turns true once any load task reaches
     * onThemesLoaded.
     */
    public static boolean loaded = false;

    private Context context;
    private ProgressDialog loadingDialog;
    private ProgressDialog progressDialog;

    /**
     * The dialog is dismissed when the first load finishes; the other constructors leave it null,
     * so that dismiss is skipped.
     */
    public ThemeOnlineView(Context context, ProgressDialog progressDialog) {
        super(context);
        this.context = context;
        initView();
        this.progressDialog = progressDialog;
    }


    public ThemeOnlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public ThemeOnlineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflates and attaches the layout here, but child views are looked up later in bindViews.
        LayoutInflater.from(context).inflate(R.layout.theme_online_list_view, this, true);
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage("Loading");
    }

    private int pageIndex = 0;

    @Override
    protected void restoreState(Bundle state) {
        super.restoreState(state);
        // Child lookups happen here rather than in the constructor, so every view field stays null
        // until the owner calls restoreState.
        bindViews();
    }

    private void bindViews() {
        gridView = (GridView) findViewById(R.id.grid_view);
        gridView.setOnItemClickListener(this);
        noNetworkLayout = (LinearLayout) findViewById(R.id.no_network_layout);
        reloadView = (TextView) findViewById(R.id.reload);
        reloadView.setOnClickListener(this);
        circleProgress = (CircleProgress) findViewById(R.id.circle_progress);
    }

    @Override
    protected void onShow() {
        super.onShow();
        // Loads once with NEW_LOAD, which builds a fresh adapter when the task finishes.
        if (needsLoad) {
            loadThemes(ThemeLoadTask.NEW_LOAD);
            needsLoad = false;
        }
    }

    @Override
    protected void onHide() {
        super.onHide();
    }

    private void refreshAdapter() {
        // Releases the previous adapter first, then builds a new one over the same themes list and
        // also registers it as the grid's recycler listener.
        if (adapter != null) {
            adapter.release();
        }
        adapter = new ThemeListAdapter(context, themes, false);
        gridView.setAdapter(adapter);
        gridView.setRecyclerListener(adapter);
    }

    /**
     * The list stays the instance the adapters were built with. The background task fills its own
     * list, which replaces the contents of this one on the UI thread when the task is done.
     */
    public void loadThemes(int action) {
        if (themes == null) {
            themes = new ArrayList<>();
        }
        // Load available theme list
        loadTask = new ThemeLoadTask();
        // The thread pool executor lets this load run alongside other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, action);
    }

    private boolean isCurrentTheme(String theme) {
        // Runs on the load task's background thread; TextUtils.equals treats two nulls as equal,
        // so a null name matches a null formatted applied theme.
        return TextUtils.equals(theme, ThemeInstalledView.formatThemeName(ThemeInstalledView.appliedTheme));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing needsLoad stops a later onShow from starting another load after teardown.
        needsLoad = false;
        if (themes != null) {
            themes.clear();
        }
        if (adapter != null) {
            adapter.release();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // Without this the poller keeps reposting itself every 200 ms after the view is gone.
        handler.removeCallbacks(progressPoller);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes themes directly, because the adapter was built over that same list
        // instance.
        ThemeItem item = themes.get(position);
        showApplyDialog(item);
    }

    private void showApplyDialog(final ThemeItem item) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setCancelable(true);
        View view = View.inflate(context, R.layout.tip_dialog_view, null);
        dialogBuilder.setView(view);
        final AlertDialog dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(true);
        Button cancelBtn = (Button) view.findViewById(R.id.cancel);
        Button setupBtn = (Button) view.findViewById(R.id.ok);
        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        }
        if (setupBtn != null) {
            setupBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isNetworkAvailable(ThemeOnlineView.this.context)) {
                        if (ThemeOnlineView.this.context != null) {
                            Intent intent = new Intent(ThemeOnlineView.this.context, ThemeDownLoadService.class);
                            intent.putExtra("theme_name", item.name);
                            // Resets progress and both result flags before the service starts, so
                            // the poller cannot read a stale success or failure from an earlier
                            // download; commit writes synchronously, so the values are in place
                            // before the first poll.
                            PreferenceManager.getDefaultSharedPreferences(ThemeOnlineView.this.context).edit().putInt("DownloadProgress", 0)
                                    .putBoolean("DownloadSuccee", false).putBoolean("DownloadFail", false).commit();
                            ThemeOnlineView.this.context.startService(intent);
                            handler.post(progressPoller);
                        }
                    } else {
                        // The dialog is dismissed below whether or not the download started.
                        Toast.makeText(ThemeOnlineView.this.context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                }
            });

        }
        dialog.show();
    }

    private void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refresh() {
        // Cancelling stops the old task's onPostExecute from running, so only the new REFRESH
        // result is applied, and it notifies the existing adapter instead of rebuilding it.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = null;
        loadThemes(ThemeLoadTask.REFRESH);
    }

    /**
     * Message 1 reports success and 2 reports failure; each case resets its own flag so the same
     * result is not reported again on a later poll.
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(ThemeOnlineView.this.context, "You may apply the theme in installed tab", Toast.LENGTH_SHORT).show();
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(ThemeOnlineView.this.context);
                    sp.edit().putBoolean("DownloadSuccee", false).commit();
                    break;
                case 2:
                    Toast.makeText(ThemeOnlineView.this.context, "Download Fail", Toast.LENGTH_SHORT).show();
                    SharedPreferences sp2 = PreferenceManager
                            .getDefaultSharedPreferences(ThemeOnlineView.this.context);
                    sp2.edit().putBoolean("DownloadFail", false).commit();
                    break;
            }
        }
    };

    private Handler handler = new Handler();
    private int downloadProgress;
    private CircleProgress circleProgress;

    // Polls the download state written to shared preferences by ThemeDownLoadService
    private Runnable progressPoller = new Runnable() {
        @Override
        public void run() {
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(ThemeOnlineView.this.context);
            downloadProgress = sp.getInt("DownloadProgress", 0);
            if (circleProgress != null) {
                circleProgress.setVisibility(VISIBLE);
                circleProgress.setProgress(downloadProgress);
            }

            handler.postDelayed(progressPoller, 200);
            boolean succeeded = sp.getBoolean("DownloadSuccee", false);
            if (succeeded) {
                // The toast message is sent only when the progress ring exists; polling stops
                // either way.
                if (circleProgress != null) {
                    circleProgress.setVisibility(GONE);
                    downloadHandler.sendEmptyMessage(1);
                }
                handler.removeCallbacks(progressPoller);
            } else {
                boolean fail = sp.getBoolean("DownloadFail", false);
                if (fail) {
                    if (circleProgress != null) {
                        circleProgress.setVisibility(GONE);
                        downloadHandler.sendEmptyMessage(2);
                    }
                    handler.removeCallbacks(progressPoller);
                }
            }
        }
    };

    /**
     * Handles the broadcast sent when the online page is selected. With a network the grid is
     * shown. Offline, the grid is shown only if the icon cache directory holds a non-empty first
     * file; otherwise the no-network layout is shown instead.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null) {
                String action = intent.getAction();
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/EmojiKeyboard/theme_icon";

                if (action.equals("updateThemeOnlineView")) {
                    if (isNetworkAvailable(getContext())) {
                        if (gridView != null) {
                            gridView.setVisibility(VISIBLE);
                        }
                        if (noNetworkLayout != null) {
                            noNetworkLayout.setVisibility(GONE);
                        }
                    } else {
                        if (hasThemeFiles(path)) {
                            if (gridView != null) {
                                gridView.setVisibility(VISIBLE);
                            }
                            if (noNetworkLayout != null) {
                                noNetworkLayout.setVisibility(GONE);
                            }
                        } else {
                            if (gridView != null) {
                                gridView.setVisibility(GONE);
                            }
                            if (noNetworkLayout != null) {
                                noNetworkLayout.setVisibility(VISIBLE);
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("updateThemeOnlineView");
        // Registered on attach and unregistered in onDetachedFromWindow, so the two calls stay
        // paired.
        getContext().registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * Returns true only when the path exists, is a directory, lists at least one entry, and the
     * first entry returned by listFiles has nonzero length. For example, a directory whose only
     * file is empty gives false.
     */
    private boolean hasThemeFiles(String path) {
        File file = new File(path);
        boolean result = false;
        if (file != null && file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                if (files[0].length() > 0) {
                    result = true;
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(networkReceiver);
    }

    @Override
    public void onClick(View view) {
        // With a network, this requests the config, starts a NEW_LOAD and after 5500 ms hides the
        // dialog and shows the grid, whatever the load produced. The notifyDataChanged call runs
        // before the task finishes, so it only redraws the current contents. Without a network,
        // the dialog is shown for 2000 ms and nothing else changes.
        switch (view.getId()) {
            case R.id.reload:
                if (isNetworkAvailable(context)) {
                    loadingDialog.show();
                    ThemeConfigService.requestThemeConfig(context);
                    loadThemes(ThemeLoadTask.NEW_LOAD);
                    notifyDataChanged();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            if (gridView != null) {
                                gridView.setVisibility(VISIBLE);
                            }
                            if (noNetworkLayout != null) {
                                noNetworkLayout.setVisibility(GONE);
                            }
                        }
                    }, 5500);
                } else {
                    loadingDialog.show();
                    Handler handler2 = new Handler();
                    handler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                        }
                    }, 2000);
                }
                break;
        }

    }

    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Counts as available only when there is an active network and it reports itself
        // available.
        return info != null && info.isAvailable();
    }

    /**
     * The single Integer parameter is the action (NEW_LOAD or REFRESH). The result is that action,
     * or 0 when no config could be read at all.
     */
    private class ThemeLoadTask extends AsyncTask<Integer, Void, Integer> {

        public static final int NEW_LOAD = 1;
        public static final int REFRESH = 2;

        /**
         * Filled on the background thread and copied into themes only in onThemesLoaded on the UI
         * thread.
         */
        private final List<ThemeItem> items = new ArrayList<>();

        @Override
        protected Integer doInBackground(Integer... params) {
            return loadThemeList(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onThemesLoaded(result);
        }

        protected Integer loadThemeList(Integer... params) {
            if (!isCancelled()) {
                String json = null;
                // Tries the downloaded config first; an exception or a null result falls back to
                // the raw resource bundled with the app.
                try {
                    json = ThemeConfigService.readConfig();
                } catch (Exception e) {
                    json = readBundledConfig();
                }
                if (json == null) {
                    json = readBundledConfig();
                }
                if (json == null) {
                    // Returning 0 makes onThemesLoaded keep the current list untouched.
                    return 0;
                }
                // Keyed by theme name, so a duplicate name keeps the last entry in the JSON.
                // HashMap iteration order is unspecified, so items does not follow the JSON order;
                // order keeps the JSON index instead.
                Map<String, ThemeItem> map = new HashMap<>();
                try {
                    JSONObject object = new JSONObject(json);
                    JSONArray array = object.getJSONArray("themes");
                    for (int i = 0; i < array.length(); i++) {
                        object = array.getJSONObject(i);
                        ThemeItem item = new ThemeItem();
                        // optString gives an empty string and optInt gives 0 when a key is
                        // missing, so incomplete entries still produce items.
                        item.name = object.optString("theme_name_en");
                        item.applied = isCurrentTheme(item.name);
                        item.previewPath = ThemeConfigService.getThemeIconPath(item.name);
                        item.downloadUrl = object.optString("theme_preview");
                        item.badge = object.optInt("new_hot_tag");
                        item.order = i;
                        map.put(item.name, item);
                    }
                    if (map.size() > 0) {
                        // drop themes that are in the built-in list
                        List<String> builtinThemes = BuiltinTheme.getBuiltinThemes();
                        // Themes that ship built in are taken out of the map, so they never appear
                        // in the online grid.
                        if (builtinThemes != null && map.size() > 0) {
                            for (String builtinTheme : builtinThemes) {
                                ThemeItem builtin = map.get(builtinTheme);
                                if (builtin != null) {
                                    map.remove(builtinTheme);
                                }
                            }
                        }
                        Set<Map.Entry<String, ThemeItem>> entries = map.entrySet();
                        for (Map.Entry<String, ThemeItem> entry : entries) {
                            ThemeItem item = entry.getValue();
                            items.add(item);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Callers always pass exactly one action, so params[0] is present.
            return params[0];
        }


        /**
         * Runs on the UI thread. A zero action means no config was found and the list is kept.
         * Otherwise, NEW_LOAD builds a new adapter and REFRESH notifies the existing one.
         */
        protected void onThemesLoaded(Integer action) {
            super.onPostExecute(action);
            loaded = true;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (action != 0) {
                themes.clear();
                themes.addAll(items);
                if (action == NEW_LOAD) {
                    refreshAdapter();
                } else {
                    notifyDataChanged();
                }
            }
        }

        /**
         * Reads the whole bundled config into memory in chunks of up to 1 << 20 = 1048576 bytes,
         * decodes it with the platform default charset and trims it. It returns null if reading
         * fails.
         */
        private String readBundledConfig() {
            String result = null;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            InputStream is = getResources().openRawResource(R.raw.theme_config);
            try {
                byte[] buffer = new byte[1 << 20];
                int read;
                while ((read = is.read(buffer)) != -1) {
                    baos.write(buffer, 0, read);
                }
                result = new String(baos.toByteArray()).trim();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (baos != null)
                        baos.close();
                    if (is != null)
                        is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
    }

}
