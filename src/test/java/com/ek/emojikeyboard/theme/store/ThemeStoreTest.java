/*
 * Tests the theme store activity: the installed list, the tab indicator colours, the online
 * catalogue and theme downloads, uninstalling, where the catalogue comes from, preview loading in
 * reused rows, and a failed download. setUp wipes THEME_DIR and the external EmojiKeyboard folder
 * and resets ThemeManager, and tearDown clears them again, because that state is static and
 * outlives each test. The helpers open the activity, find a page's grid inside the pager, run
 * started services by hand and poll with waitFor, since loading runs on background threads and
 * posts back to the main looper. Grids are measured and laid out at a fixed size before rows are
 * searched, so row views exist.
 */
package com.ek.emojikeyboard.theme.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.PorterDuffColorFilter;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.ek.emojikeyboard.R;
import com.ek.emojikeyboard.TestServer;
import com.ek.emojikeyboard.theme.BuiltinTheme;
import com.ek.emojikeyboard.theme.ThemeDownLoadService;
import com.ek.emojikeyboard.theme.ThemeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The theme store's two tabs, download from the stand-in server, uninstall; and their rules. */
@RunWith(RobolectricTestRunner.class)
public class ThemeStoreTest {
    /**
     * Shared by every test in this class; activity is null until open() builds the store, and
     * grid() reads it.
     */
    private Application app;
    private ThemeTabActivity activity;

    @Before
    public void setUp() throws IOException {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        delete(new File(ThemeManager.THEME_DIR));
        // Removes downloaded zips left by another test, which the uninstall test checks for.
        delete(new File(Environment.getExternalStorageDirectory(), "EmojiKeyboard"));
        ThemeManager.getInstance().reset();
        // A reload flag left over from another test would otherwise carry into this one.
        ThemeManager.setReloadPending(false);
    }

    /** The theme manager is static: the next test in this JVM must not find this one's theme. */
    @After
    public void tearDown() {
        delete(new File(ThemeManager.THEME_DIR));
        ThemeManager.getInstance().clearCache();
        ThemeManager.setReloadPending(false);
    }

    @Test
    public void installedTabListsBuiltinAndDownloadedThemesWithTheAppliedOneChecked() throws Exception {
        install("cool_blue");
        install("sunset_orange");
        // A plain file in THEME_DIR next to the theme folders; the list asserted below must not
        // show it as a theme.
        Files.write(new File(ThemeManager.THEME_DIR, "theme_config").toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        BuiltinTheme.applyCustomTheme(app, "sunset_orange");

        open();
        List<String> applied = new ArrayList<>();
        // Built-in themes come first in fixed order, then the downloaded keys written as words, so
        // sunset_orange appears as Sunset Orange.
        assertEquals(List.of("Material Dark", "Material Light", "Concise", "Cool Blue", "Sunset Orange"),
                names(grid(ThemeInstalledView.class), applied));
        // Exactly one entry is checked, the one applied before the store opened.
        assertEquals(List.of("Sunset Orange"), applied);
    }

    @Test
    public void eachTabKeepsItsOwnLineColourAfterASwitch() {
        open();
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.indicator_layout);
        tabs.getChildAt(0).performClick();
        assertEquals(0xff8dbc00, lineColour(tabs.getChildAt(0)));
        assertEquals(0xffd7d7d7, lineColour(tabs.getChildAt(1)));
    }

    @Test
    public void onlineTabDownloadsTheCatalogueAndATheme() throws Exception {
        // The catalogue fetched at an earlier opening: the stand-in's copy is saved with its previews.
        ThemeConfigService.requestThemeConfig(app);
        // requestThemeConfig only starts ThemeConfigService; runService runs it until the Sunset
        // Orange preview file has bytes.
        runService(ThemeConfigService.class, () -> new File(ThemeConfigService.getThemeIconPath("Sunset Orange")).length() > 0);
        assertTrue(new File(ThemeConfigService.getThemeIconPath("Cool Blue")).length() > 0);

        open();
        GridView online = grid(ThemeOnlineView.class);
        // The adapter is set later, by background work.
        waitFor(() -> online.getAdapter() != null);
        // Sorted before comparing, because the test does not fix the order of the online list.
        assertEquals(List.of("Cool Blue", "Sunset Orange"), sorted(names(online, null)));
        View preview = row(online, "Cool Blue").findViewById(R.id.image_view);
        // A preview loads in the background and shows as the row image's background.
        waitFor(() -> preview.getBackground() != null);

        ThemeItem before = item(online, "Cool Blue");
        activity.findViewById(R.id.reload).performClick();
        // Comparing by identity shows that reload rebuilt the list with new items, while the count
        // stays at 2.
        waitFor(() -> item(online, "Cool Blue") != before);
        assertEquals(2, online.getAdapter().getCount());

        // A stale outcome of an earlier download must not end the new one's progress at once.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("DownloadSuccee", true).commit();
        clickRow(online, "Cool Blue");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.ok).performClick();
        // Runs the UI work posted by the ok click, so the ring's visibility can be read.
        shadowOf(Looper.getMainLooper()).idle();
        View ring = activity.findViewById(R.id.circle_progress);
        assertEquals(View.VISIBLE, ring.getVisibility());

        // The ok click started ThemeDownLoadService; it is run here until the ring is hidden.
        runService(ThemeDownLoadService.class, () -> ring.getVisibility() == View.GONE);
        assertEquals("You may apply the theme in installed tab", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(ThemeManager.THEME_DIR + "cool_blue/theme_config.xml").isFile());
        assertTrue(new File(ThemeManager.THEME_DIR + "cool_blue/keyboard_bg.png").isFile());
        assertTrue(names(grid(ThemeInstalledView.class), null).contains("Cool Blue"));
        // The online list still holds both themes after the download finishes.
        waitFor(() -> online.getAdapter().getCount() == 2);
    }

    @Test
    public void uninstallingTheAppliedThemeFallsBackToABuiltinOne() throws Exception {
        install("cool_blue");
        File zip = new File(Environment.getExternalStorageDirectory(), "EmojiKeyboard/theme_zip/cool_blue_theme.zip");
        zip.getParentFile().mkdirs();
        // A one-byte file is enough here; uninstall must delete the zip whatever its contents.
        Files.write(zip.toPath(), new byte[] {1});
        BuiltinTheme.applyCustomTheme(app, "cool_blue");

        open();
        GridView installed = grid(ThemeInstalledView.class);
        clickRow(installed, "Cool Blue");
        // The item click opens a popup window whose uninstall button removes the theme.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.uninstall).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new File(ThemeManager.THEME_DIR + "cool_blue").exists());
        assertFalse(zip.exists());
        // Removing the applied theme switches the current theme to Material Dark.
        assertEquals("Material Dark", BuiltinTheme.getCurrentTheme(app));
        List<String> applied = new ArrayList<>();
        assertEquals(List.of("Material Dark", "Material Light", "Concise"), names(installed, applied));
        assertEquals(List.of("Material Dark"), applied);
    }

    @Test
    public void catalogueIsTheSavedCopyElseTheBundledOneWithoutBuiltinThemes() throws Exception {
        // No catalogue has been saved yet, so readConfig throws IOException.
        assertThrows(IOException.class, ThemeConfigService::readConfig);
        // Built directly, outside the activity; the cast picks the constructor overload that takes
        // a ProgressDialog.
        ThemeOnlineView view = new ThemeOnlineView(app, (android.app.ProgressDialog) null);
        view.restoreState(null);
        view.onShow();
        GridView grid = (GridView) view.findViewById(R.id.grid_view);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(List.of("Cool Blue", "Forest Green", "Sunset Orange"), sorted(names(grid, null)));
        // The bundled catalogue lists three themes, and Sunset Orange carries badge 2.
        assertEquals(2, item(grid, "Sunset Orange").badge);

        File saved = new File(ThemeConfigService.getConfigPath());
        saved.getParentFile().mkdirs();
        // A saved catalogue holding a built-in name and one new theme: after refresh only Night
        // Sky is listed (count 1), and its previewPath is the local icon path for its name, not
        // the URL.
        Files.write(saved.toPath(), ("{\"config_version\":3,\"themes\":[{\"theme_name_en\":\"Material Dark\"},"
                + "{\"theme_name_en\":\"Night Sky\",\"theme_preview\":\"http://x/p.png\",\"new_hot_tag\":1}]}")
                .getBytes(StandardCharsets.UTF_8));
        view.refresh();
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals("Night Sky", item(grid, "Night Sky").name);
        assertEquals(ThemeConfigService.getThemeIconPath("Night Sky"), item(grid, "Night Sky").previewPath);

        // Reload on a page that has no list yet loads one.
        ThemeOnlineView reloaded = new ThemeOnlineView(app, (android.app.ProgressDialog) null);
        reloaded.restoreState(null);
        // Reload on a page that was never shown.
        reloaded.findViewById(R.id.reload).performClick();
        GridView reloadedGrid = (GridView) reloaded.findViewById(R.id.grid_view);
        waitFor(() -> reloadedGrid.getAdapter() != null);
        assertEquals(1, reloadedGrid.getAdapter().getCount());
    }

    @Test
    public void aPreviewShowsOnlyInItsOwnRowAndAFailedOneIsFetchedAgain() throws Exception {
        String previews = TestServer.start().getBaseUrl() + "/theme/preview/";
        assertNull(ThemeConfigService.downloadThemeIcon(previews + "none.png", "Cool Blue"));
        // A missing file on the server gives null, and an existing preview gives a non-null
        // result.
        assertNotNull(ThemeConfigService.downloadThemeIcon(previews + "cool_blue.png", "Cool Blue"));

        // A row reused for a theme without a preview while the earlier theme's preview loads.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ThemeItem local = new ThemeItem();
        local.name = "Cool Blue";
        local.previewPath = ThemeConfigService.getThemeIconPath("Cool Blue");
        ThemeItem online = new ThemeItem();
        online.name = "Sunset Orange";
        online.downloadUrl = previews + "sunset_orange.png";
        ThemeItem plain = new ThemeItem();
        plain.name = "Plain";
        ThemeListAdapter adapter = new ThemeListAdapter(app, List.of(local, online, plain), false);
        // Position 0 has a local preview path and position 1 a download URL; each time, the row
        // built for that item is reused for Plain, which has no preview, and after idling the row
        // must show no image.
        for (int position = 0; position < 2; position++) {
            View row = adapter.getView(position, null, new GridView(app));
            adapter.getView(2, row, new GridView(app));
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(row.findViewById(R.id.image_view).getBackground());
        }
    }

    @Test
    public void themeKeyIsTheCatalogueNameInWordsAndAMissingZipFails() throws Exception {
        assertEquals("Cool Blue", ThemeInstalledView.formatThemeName("cool_blue"));
        // A key without an underscore is only capitalised.
        assertEquals("Sunset", ThemeInstalledView.formatThemeName("sunset"));

        // The bundled catalogue names a theme the server does not hold.
        Intent intent = new Intent(app, ThemeDownLoadService.class).putExtra("theme_name", "Forest Green");
        // Flags 0 and start id 1, as in runService.
        Robolectric.buildService(ThemeDownLoadService.class, intent).create().startCommand(0, 1);
        // The failure is seen only through the DownloadFail preference, so the test polls for it.
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getBoolean("DownloadFail", false));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("DownloadSuccee", false));
        assertFalse(new File(ThemeManager.THEME_DIR + "forest_green").exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "EmojiKeyboard/theme_zip/forest_green_theme.zip").exists());
    }

    private void open() {
        activity = Robolectric.buildActivity(ThemeTabActivity.class).setup().get();
        // Runs the work the activity posts while it starts, such as filling the installed list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int lineColour(View tab) {
        return ((PorterDuffColorFilter) tab.findViewById(R.id.imageview).getBackground().getColorFilter()).getColor();
    }

    /** Runs the next started service of the class as Android does, until the condition holds. */
    private void runService(Class<? extends android.app.Service> type, BooleanSupplier done) throws Exception {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
            assertNotNull(intent);
        } while (!intent.getComponent().getClassName().equals(type.getName()));
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
        waitFor(done);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds, each sleeping 10 ms for background threads and advancing the main
        // looper by 200 ms, so the wait ends after about 5 s of real time and 100 s of looper
        // time.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }
        // Checked once more after the loop, so a timeout fails the test instead of returning
        // silently.
        assertTrue(condition.getAsBoolean());
    }

    private GridView grid(Class<? extends ThemeView> page) {
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.viewpage);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (page.isInstance(pager.getChildAt(i))) {
                return (GridView) pager.getChildAt(i).findViewById(R.id.grid_view);
            }
        }
        // Names the page class when the pager has no page of that type.
        throw new AssertionError(page.getSimpleName());
    }

    /**
     * applied may be null; otherwise the names of checked items are added to it in list order.
     */
    private static List<String> names(GridView grid, List<String> applied) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            ThemeItem item = (ThemeItem) adapter.getItem(i);
            names.add(item.name);
            if (applied != null && item.applied) {
                applied.add(item.name);
            }
        }
        return names;
    }

    private static List<String> sorted(List<String> names) {
        // Sorts the given list in place in natural order and returns that same list.
        names.sort(null);
        return names;
    }

    private static ThemeItem item(GridView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((ThemeItem) grid.getAdapter().getItem(i)).name)) {
                return (ThemeItem) grid.getAdapter().getItem(i);
            }
        }
        // Names the theme that is not in the adapter.
        throw new AssertionError(name);
    }

    private static void clickRow(GridView grid, String name) {
        View row = row(grid, name);
        // The row's adapter position is what performItemClick needs, as both position and id.
        int position = grid.getPositionForView(row);
        grid.performItemClick(row, position, position);
    }

    private static View row(GridView grid, String name) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 2000);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Only laid-out children are searched, so child i is matched against adapter position
            // getFirstVisiblePosition() + i.
            if (name.equals(((ThemeItem) grid.getAdapter().getItem(grid.getFirstVisiblePosition() + i)).name)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError(name);
    }

    /** Copies the stand-in's theme folder into THEME_DIR as an unpacked download. */
    private static void install(String key) throws IOException {
        File dir = new File(ThemeManager.THEME_DIR, key);
        dir.mkdirs();
        // Files.copy throws if a file already exists, which the empty THEME_DIR left by setUp
        // rules out.
        for (File file : new File("stubs/data/themes", key).listFiles()) {
            Files.copy(file.toPath(), new File(dir, file.getName()).toPath());
        }
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file or a missing path, so the recursion stops there
        // and only delete runs.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
