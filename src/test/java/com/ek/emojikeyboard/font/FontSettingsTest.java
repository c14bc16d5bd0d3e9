/*
 * Tests the font settings screen and FontManager. Activities are built with Robolectric, and the
 * list is measured and laid out by hand so that its rows exist. Downloads and app scans run on
 * other threads, so tests poll the main looper against a 10 s deadline. setUp empties FONT_DIR and
 * clears the font-changed flag, so each test starts with no downloaded fonts. Chosen fonts are
 * kept as the semicolon string ViewUtils stores, and assertFamily reads a Typeface's family and
 * style through Robolectric's shadow.
 */
package com.ek.emojikeyboard.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ek.emojikeyboard.ImeApplication;
import com.ek.emojikeyboard.ImeHarness;
import com.ek.emojikeyboard.R;
import com.ek.emojikeyboard.TestServer;
import com.ek.emojikeyboard.ui.PullToRefresh.library.PullToRefreshRecyclerView;
import com.ek.emojikeyboard.utils.CircleProgress;
import com.ek.emojikeyboard.utils.ViewUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowTypeface;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The fonts screen, the download from the stand-in server, apply, and the font rules. */
@RunWith(RobolectricTestRunner.class)
public class FontSettingsTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // listFiles gives null when the folder does not exist yet, as before any download, hence
        // the null check.
        File[] old = new File(ViewUtils.FONT_DIR).listFiles();
        if (old != null) {
            for (File f : old) {
                f.delete();
            }
        }
        ImeApplication.setFontChanged(false);
    }

    private static RecyclerView list(FontSettingActivity activity) {
        RecyclerView rv = ((PullToRefreshRecyclerView) activity.findViewById(R.id.ptrrv)).getRecyclerView();
        // A fixed 720 x 4000 layout makes the RecyclerView bind rows; without a layout it would
        // have no children to search.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 4000);
        return rv;
    }

    /**
     * Only bound children are searched, so a title outside the laid-out area ends in
     * AssertionError.
     */
    private static int positionOf(RecyclerView rv, String title) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView tv = (TextView) rv.getChildAt(i).findViewById(R.id.title_tv);
            if (tv != null && title.equals(tv.getText().toString())) {
                return rv.getChildAdapterPosition(rv.getChildAt(i));
            }
        }
        throw new AssertionError("no item " + title);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static View item(RecyclerView rv, String title) {
        return rv.findViewHolderForAdapterPosition(positionOf(rv, title)).itemView;
    }

    @Test
    public void onlineFont_downloadsWithProgress_thenAppliesToTheKeyboardSetting() throws Exception {
        TestServer.start();
        ImeHarness keyboard = ImeHarness.start();
        FontSettingActivity activity = Robolectric.buildActivity(FontSettingActivity.class).setup().get();
        RecyclerView rv = list(activity);
        // Kept to check that the reload after the download neither loses nor adds rows.
        int itemCount = rv.getAdapter().getItemCount();
        View lobster = item(rv, "Lobster");
        assertEquals(context.getString(R.string.online),
                text(lobster, R.id.from_tv));

        lobster.performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(context.getString(R.string.download_font_tip),
                ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        confirm.findViewById(R.id.ok).performClick();
        // A redrawn row shows the download's progress ring.
        int position = positionOf(rv, "Lobster");
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        // The holder is bound again by hand, so the row reflects the download state set by the
        // confirm.
        rv.getAdapter().bindViewHolder(holder, position);
        CircleProgress progress = (CircleProgress) holder.itemView.findViewById(R.id.circle_progress);
        assertEquals(View.VISIBLE, progress.getVisibility());

        // Installed: the reloaded list keeps every row and shows the font as the keyboard's.
        String installed = context.getString(R.string.english_ime_name);
        // Polls every 20 ms for up to 10 s. The list is laid out again each round because the
        // reload may replace the rows and their holders.
        long end = System.currentTimeMillis() + 10000;
        do {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            rv = list(activity);
            lobster = item(rv, "Lobster");
        } while (!installed.equals(text(lobster, R.id.from_tv))
                && System.currentTimeMillis() < end);
        assertEquals(installed, text(lobster, R.id.from_tv));
        assertEquals(View.GONE, lobster.findViewById(R.id.circle_progress).getVisibility());
        File font = new File(ViewUtils.FONT_DIR, "Lobster.ttf");
        // The saved file must match the served file in size, showing the whole body was written.
        assertEquals(new File("stubs/data/fonts/Lobster.ttf").length(), font.length());
        assertEquals(itemCount, rv.getAdapter().getItemCount());

        lobster.performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.apply).performClick();
        // The stored string follows the field order getCurrentFont documents, ending in the
        // downloaded file's absolute path.
        assertEquals("Lobster;null;KK;null;" + font.getAbsolutePath() + ";", ViewUtils.getCurrentFont(context));
        assertTrue(ImeApplication.isFontChanged());

        // Next shown, the keyboard draws its labels in the font.
        keyboard.restart();
        assertFamily("Lobster.ttf", Typeface.NORMAL, keyboard.keyboardView().getKeyboard().paramsSource.typeface);
    }

    @Test
    public void failedDownload_leavesTheRowWithoutProgress() throws Exception {
        // The activity reads ek.font.url when it is built. The property points at a missing path
        // only for that build and is restored in finally, so later tests see the real URL.
        String fontUrl = TestServer.start().settings().get("ek.font.url");
        System.setProperty("ek.font.url", fontUrl + "missing/");
        FontSettingActivity activity;
        try {
            activity = Robolectric.buildActivity(FontSettingActivity.class).setup().get();
        } finally {
            System.setProperty("ek.font.url", fontUrl);
        }
        item(list(activity), "Lobster").performClick();
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        View progress = item(list(activity), "Lobster").findViewById(R.id.circle_progress);
        long end = System.currentTimeMillis() + 10000;
        // Waits until the progress ring leaves the screen or the deadline passes; the row is
        // looked up again each round.
        while (progress.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            progress = item(list(activity), "Lobster").findViewById(R.id.circle_progress);
        }
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void fontsDatabase_replacesAndQueriesAppFonts_andBuildsTheListInOrder() {
        ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
        for (String name : new String[]{"Fancy", "Plain"}) {
            ContentValues row = new ContentValues();
            row.put("pkgName", "com.fontapp");
            row.put("appName", "Font App");
            row.put("FontName", name);
            row.put("path", "fonts/" + name + ".ttf");
            rows.add(row);
        }
        FontManager.replaceAppFonts(context, "Font App", rows);
        // A second replace for the same app with only Fancy drops Plain, so the app's earlier rows
        // are replaced, not added to.
        FontManager.replaceAppFonts(context, "Font App", new ArrayList<ContentValues>(rows.subList(0, 1)));
        FontManager manager = FontManager.getInstance();

        String[][] apps = manager.queryUserFontApps(context);
        assertEquals(2, apps.length);
        // "system" comes first, then each app that has fonts.
        assertEquals("system", apps[0][0]);
        assertEquals("Font App", apps[1][0]);
        String[][] fonts = manager.queryFontsForApp(context, "Font App");
        assertEquals(1, fonts.length);
        assertEquals("fonts/Fancy.ttf", fonts[0][1]);
        // An app with no rows gives null, not an empty array.
        assertNull(manager.queryFontsForApp(context, "Other App"));

        HashMap<String, Boolean> online = new HashMap<String, Boolean>();
        online.put("Lobster", false);
        HashMap<Integer, ArrayList<FontInfo>> map = manager.buildFontMap(context, online);
        // The map is keyed by the same count the list size is checked against: the key is 23 here
        // and the list holds 1 + 23 + 1 = 25 entries.
        int appFontCount = 4 * 4 + 3 + 4;
        ArrayList<FontInfo> list = map.get(appFontCount);
        assertEquals(1 + appFontCount + 1, list.size());
        assertEquals("Lobster", list.get(2).getLabel());
        assertEquals("Fancy-BOLD_ITALIC", list.get(list.size() - 1).getLabel());
        // App fonts are stored as name, style, app name, package and asset path, each followed by
        // ';'.
        assertEquals("Fancy;BOLD_ITALIC;Font App;com.fontapp;fonts/Fancy.ttf;",
                list.get(list.size() - 1).toDataString());
    }

    /** Installs an app whose assets hold fonts/Fancy.ttf, as the scan looks for them. */
    private void installFontApp() throws Exception {
        File apk = new File(context.getCacheDir(), "fontapp.apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("assets/fonts/Fancy.ttf"));
        zip.write(Files.readAllBytes(new File("stubs/data/fonts/Pacifico.ttf").toPath()));
        zip.close();
        // Made by reflection and pointed at the zip, so Resources built on it read assets from the
        // fake package.
        AssetManager assets = AssetManager.class.newInstance();
        assets.addAssetPath(apk.getAbsolutePath());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.fontapp";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.fontapp";
        info.applicationInfo.nonLocalizedLabel = "Font App";
        shadowOf(context.getPackageManager()).installPackage(info);
        // Put in the shadow's static resources map, so resource lookups for com.fontapp return
        // these.
        ShadowPackageManager.resources.put("com.fontapp", new Resources(assets, null, null));
    }

    @Test
    public void pullToRefresh_scansInstalledAppsForFonts_andKeepsEveryRow() throws Exception {
        installFontApp();
        FontSettingActivity activity = Robolectric.buildActivity(FontSettingActivity.class).setup().get();
        PullToRefreshRecyclerView ptr = (PullToRefreshRecyclerView) activity.findViewById(R.id.ptrrv);
        int itemCount = ptr.getRecyclerView().getAdapter().getItemCount();
        // The refresh listener is private, so it is read by reflection and called directly, as a
        // pull gesture would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ptr.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(ptr)).onRefresh();
        long end = System.currentTimeMillis() + 10000;
        do {
            // Each round moves the main looper's clock on 100 ms, and the sleep gives the scan
            // thread time to run.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        } while (ptr.isRefreshing() && System.currentTimeMillis() < end);
        assertFalse(ptr.isRefreshing());

        // The app's font in the four styles follows the system fonts; no row is lost.
        RecyclerView rv = list(activity);
        int count = rv.getAdapter().getItemCount();
        // Four more rows: the app's one font in four styles, the last being BOLD_ITALIC.
        assertEquals(itemCount + 4, count);
        // Scrolls and lays out again so the last position has a bound holder.
        rv.scrollToPosition(count - 1);
        rv = list(activity);
        View last = rv.findViewHolderForAdapterPosition(count - 1).itemView;
        assertEquals("Fancy-BOLD_ITALIC", text(last, R.id.title_tv));
        assertEquals("Font App", text(last, R.id.from_tv));
    }

    @Test
    public void storedFontString_isParsed_andSystemNamesMapToPlatformFamilies() {
        // Stored system names map to platform families: SERIF to "serif", and SANS_SERIF with
        // style Condensed to "sans-serif-condensed" in normal style.
        assertFamily("serif", Typeface.BOLD, FontManager.loadTypefaceFromConfig(context, "SERIF;BOLD;system;null;null;"));
        assertFamily("sans-serif-condensed", Typeface.NORMAL, FontManager.loadTypefaceFromConfig(context, "SANS_SERIF;Condensed;system;null;null;"));
        // Only three of the five fields are present, so parsing gives null.
        assertNull(FontManager.loadTypefaceFromConfig(context, "SERIF;BOLD;system"));

        // Nothing is stored yet, and a stored DEFAULT;NORMAL system font also gives null.
        assertNull(FontManager.loadConfiguredTypeface(context));
        ViewUtils.saveCurrentFont(context, "DEFAULT;NORMAL;system;null;null;");
        assertNull(FontManager.loadConfiguredTypeface(context));
        ViewUtils.saveCurrentFont(context, "SANS_SERIF;BOLD;system;null;null;");
        assertFamily("sans-serif", Typeface.BOLD, FontManager.loadConfiguredTypeface(context));
    }

    private static void assertFamily(String family, int style, Typeface typeface) {
        // Shadow.extract reaches the family name and style Robolectric recorded when the Typeface
        // was created.
        ShadowTypeface.FontDesc desc = ((ShadowTypeface) org.robolectric.shadow.api.Shadow.extract(typeface)).getFontDescription();
        assertEquals(family, desc.getFamilyName());
        assertEquals(style, desc.getStyle());
    }
}
