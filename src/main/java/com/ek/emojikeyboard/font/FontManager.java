/*
 * Finds fonts that installed apps bundle as .ttf assets and stores them in the UserFontsTable
 * database. It also builds font lists from that table and from downloaded font files, and turns a
 * font spec into a Typeface. startScan queues a ScanTask on one background looper that is created
 * on first use. FontHandler runs scanInstalledFonts, which fills pendingRows and reports progress
 * to the caller's handler; it then rewrites the table and re-adds the sdcard rows. The running
 * flag is cleared by stop and read on the scan thread to cut a scan short. The query methods feed
 * buildFontMap, and the static load methods create a Typeface from the stored names, styles and
 * paths.
 */
package com.ek.emojikeyboard.font;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ek.emojikeyboard.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FontManager {
    /**
     * Created by the first getInstance call and returned by every later call.
     */
    private static FontManager instance = null;
    private static ArrayList<String> fontNames = null;

    /**
     * Cleared by stop and checked before each package is scanned; startScan sets it back to true
     * before queuing a scan.
     */
    boolean running = true;
    /**
     * Rows found by the current scan, cleared when a scan starts and written to the table by
     * saveScannedFonts only if the scan was not stopped.
     */
    ArrayList<ContentValues> pendingRows = new ArrayList<ContentValues>();
    /**
     * Stored under appName "sdcard" after each scan that is not stopped, replacing whatever rows
     * that app name had.
     */
    ArrayList<ContentValues> sdcardRows = new ArrayList<ContentValues>();
    /**
     * Number of packages in the current scan that have at least one font; reset per scan and sent
     * to the caller with arg1 2.
     */
    private int fontAppCount = 0;
    /**
     * Looper of the single background thread shared by all scans, so scans queued by several
     * startScan calls run one after another.
     */
    private Looper looper = null;

    FontManager() {
    }

    /**
     * One object per scan, sent to the caller in every progress message and the final one;
     * packageName and count are overwritten as the scan goes on.
     */
    public final static class ScanTask {
        public Handler handler;
        public String packageName;
        public int count;
        public boolean done;
        public Context context;
    }

    public static FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    /**
     * The caller's handler receives messages with arg1 1 for each package checked, 2 when a
     * package with fonts is found, and 3 when the scan ends.
     */
    public void startScan(Context context, Handler handlerCallback) {
        synchronized (FontManager.class) {
            // The class lock makes concurrent first calls create only one HandlerThread.
            if (looper == null) {
                HandlerThread thread = new HandlerThread("fonthandler");
                thread.start();
                looper = thread.getLooper();
            }
        }
        this.running = true;
        FontHandler handler = new FontHandler(looper, context);
        Message msg = handler.obtainMessage(0);
        ScanTask task = new ScanTask();
        task.context = context;
        task.handler = handlerCallback;
        msg.obj = task;
        handler.sendMessage(msg);
    }

    public void stop() {
        running = false;
    }

    /**
     * Returns [appName, pkgName] rows, one per distinct appName because of the group-by, after a
     * leading row whose name is "system" and whose package is null. For example, two font apps
     * give three rows. The result has at least one row, and it is null only when the database
     * cannot be opened.
     */
    public String[][] queryUserFontApps(Context context) {
        String[][] fontApps = null;
        FontDatabaseHelper dbHelper = new FontDatabaseHelper(context);
        SQLiteDatabase sqLiteDatabase;
        try {
            sqLiteDatabase = dbHelper.getWritableDatabase();
        } catch (SQLiteException sqe) {
            dbHelper.close();
            return null;
        }

        Cursor cursor = sqLiteDatabase.query("UserFontsTable",
                new String[]{"appName", "pkgName"},
                null, null, "appName", null, null);

        int count;
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                int appIndex = 0;
                count = cursor.getCount();
                int appnameColumnIndex = cursor.getColumnIndex("appName");
                int pkgnameColumnIndex = cursor.getColumnIndex("pkgName");
                // Row 0 is reserved for the system fonts entry
                fontApps = new String[count + 1][2];
                do {
                    fontApps[appIndex + 1][0] = cursor.getString(appnameColumnIndex);
                    fontApps[appIndex + 1][1] = cursor.getString(pkgnameColumnIndex);
                    appIndex++;
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        dbHelper.close();
        if (fontApps == null) {
            fontApps = new String[1][2];
        }

        fontApps[0][0] = "system";
        return fontApps;
    }

    public String[][] queryFontsForApp(Context context, String appName) {
        String[][] list;
        int valid;
        // System fonts are not stored; the four Typeface field names are returned with null paths.
        if (appName.equals("system")) {
            list = new String[4][2];
            list[0][0] = "DEFAULT";
            list[1][0] = "MONOSPACE";
            list[2][0] = "SERIF";
            list[3][0] = "SANS_SERIF";
        } else {
            list = null;
            FontDatabaseHelper dbHelper = new FontDatabaseHelper(context);
            SQLiteDatabase sqLiteDatabase;
            try {
                sqLiteDatabase = dbHelper.getWritableDatabase();
            } catch (SQLiteException e) {
                dbHelper.close();
                return null;
            }

            Cursor cursor = sqLiteDatabase.query("UserFontsTable",
                    new String[]{"FontName",
                            "path"},
                    "appName=?",
                    new String[]{appName}, null, null, null);
            // A user app with no rows leaves list null, so the caller gets null, not an empty
            // array.
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    valid = cursor.getCount();
                    int fontNameColumnIndex = cursor.getColumnIndex("FontName");
                    int pathColumnIndex = cursor.getColumnIndex("path");
                    list = new String[valid][2];
                    int i = 0;
                    do {
                        list[i][0] = cursor.getString(fontNameColumnIndex);
                        list[i][1] = cursor.getString(pathColumnIndex);
                        i++;
                    } while (cursor.moveToNext());
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }
        return list;
    }


    public String[] getStyleNames() {
        return new String[]{"NORMAL", "BOLD", "ITALIC",
                "BOLD_ITALIC"};
    }

    public String[] getFontVariants() {
        return new String[]{"Light", "Condensed", "Thin"};
    }


    /**
     * Any other name, including the variant names Light, Condensed and Thin, maps to NORMAL.
     */
    public static int getStyleCode(String style) {
        int typValue = Typeface.NORMAL;
        if (style.equals("BOLD")) {
            typValue = Typeface.BOLD;
        } else if (style.equals("ITALIC")) {
            typValue = Typeface.ITALIC;
        } else if (style.equals("BOLD_ITALIC")) {
            typValue = Typeface.BOLD_ITALIC;
        }
        return typValue;
    }

    /**
     * A variant name replaces the family with a sans-serif variant family; any other variant
     * leaves the family unchanged.
     */
    public static String resolveFamily(String family, String variant) {
        if (variant.equals("Light")) {
            family = "sans-serif-light";
        } else if (variant.equals("Condensed")) {
            family = "sans-serif-condensed";
        } else if (variant.equals("Thin")) {
            family = "sans-serif-thin";
        }
        return family;
    }


    protected class FontHandler extends Handler {
        public FontHandler(Looper looper, Context context) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            ScanTask cb = (ScanTask) msg.obj;
            Context context = cb.context;

            boolean hasFonts;
            fontAppCount = 0;
            hasFonts = scanInstalledFonts(context, cb);

            if (running) {
                if (hasFonts) {
                    saveScannedFonts(context);
                }
                // This must follow saveScannedFonts, because that method deletes every row,
                // including the sdcard ones.
                if (sdcardRows != null) {
                    replaceAppFonts(context, "sdcard", sdcardRows);
                }
            }
            Message doneMsg = cb.handler.obtainMessage(0);
            // done is false when stop was called, which also means the table was not changed.
            cb.done = running;
            doneMsg.obj = cb;
            doneMsg.arg1 = 3;
            doneMsg.sendToTarget();
        }
    }

    /**
     * Reads the fonts folder of each package's assets. Every .ttf file found there becomes one
     * pendingRows entry holding the package, its label, the font name and the asset path.
     */
    private boolean scanInstalledFonts(Context context, ScanTask task) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        boolean success = true;
        pendingRows.clear();
        // Packages whose bundled fonts are not offered
        ArrayList<String> exempt = new ArrayList<String>();
        exempt.add("com.lenovomobile.deskclock");
        exempt.add("com.android.systemui");
        exempt.add("com.monotype.android.font.shaonv");
        for (PackageInfo pkgInfo : packages) {
            if (pkgInfo == null) {
                continue;
            }
            if (!running) {
                return false;
            }

            // Progress is sent before the exempt check, so every non-null package is reported,
            // even one whose fonts are skipped.
            Message m = task.handler.obtainMessage(0);
            task.packageName = pkgInfo.packageName;
            m.obj = task;
            m.arg1 = 1;
            m.sendToTarget();
            if (exempt.contains(pkgInfo.packageName)) {
                continue;
            }
            try {
                Resources resources = packageManager.getResourcesForApplication(pkgInfo.packageName);
                String path = "fonts";
                String[] fontFiles = resources.getAssets().list(path);
                if (fontFiles != null) {
                    boolean hasFonts = false;
                    for (int k = 0; k < fontFiles.length; k++) {
                        // The name must contain ".ttf" after its first character. "Roboto.ttf"
                        // gives font name "Roboto" and path "fonts/Roboto.ttf".
                        if (fontFiles[k].indexOf(".ttf") > 0) {
                            String pkg = pkgInfo.packageName;
                            String appName = pkgInfo.applicationInfo.loadLabel(packageManager).toString();
                            String fontName = fontFiles[k].substring(0, fontFiles[k].indexOf(".ttf"));
                            String relPath = "fonts/" + fontFiles[k];
                            ContentValues values = new ContentValues();
                            values.put("pkgName", pkg);
                            values.put("appName", appName);
                            values.put("FontName", fontName);
                            values.put("path", relPath);
                            pendingRows.add(values);
                            hasFonts = true;
                        }
                    }
                    if (hasFonts) {
                        fontAppCount++;
                        Message notify = task.handler.obtainMessage(0);
                        task.count = fontAppCount;
                        notify.obj = task;
                        notify.arg1 = 2;
                        notify.sendToTarget();
                    }
                }
            } catch (Exception e) {
                continue;
            }
        }
        // Returns false only when the scan is stopped, so a finished scan with no fonts still
        // returns true and leads to an empty table.
        return success;
    }

    /**
     * Replaces the whole table with pendingRows. The delete also removes the sdcard rows, which
     * the handler adds back afterwards.
     */
    private void saveScannedFonts(Context context) {
        FontDatabaseHelper dbHelper = new FontDatabaseHelper(context);
        SQLiteDatabase sqLiteDatabase;
        try {
            sqLiteDatabase = dbHelper.getWritableDatabase();
        } catch (SQLiteException sqe) {
            dbHelper.close();
            return;
        }

        sqLiteDatabase.delete("UserFontsTable", null, null);
        int count = pendingRows.size();
        for (int i = 0; i < count; ++i) {
            sqLiteDatabase.insert("UserFontsTable", null, pendingRows.get(i));
        }

        dbHelper.close();
    }

    /**
     * Deletes every row stored under appName and inserts rows in their place. It opens and closes
     * its own database helper, so it can be called without an instance.
     */
    public static void replaceAppFonts(Context context, String appName, ArrayList<ContentValues> rows) {

        FontDatabaseHelper dbHelper = new FontDatabaseHelper(context);
        SQLiteDatabase sqLiteDatabase;
        try {
            sqLiteDatabase = dbHelper.getWritableDatabase();
        } catch (SQLiteException sqe) {
            dbHelper.close();
            return;
        }

        try {
            sqLiteDatabase.delete("UserFontsTable",
                    "appName = ?",
                    new String[]{appName});
        } catch (Exception e) {
            // The delete is retried once after half a second. If the retry fails, the method
            // returns without inserting, and the old rows stay.
            try {
                Thread.sleep(500);
                sqLiteDatabase.delete("UserFontsTable",
                        "appName = ?",
                        new String[]{appName});
                Log.i("UserFonts", "dev.user:UserFonts delete folder retry success");
            } catch (Exception e1) {
                Log.i("UserFonts", "dev.user:UserFonts delete folder retry fail");
                dbHelper.close();
                return;
            }

        }

        int count = rows.size();
        for (int i = 0; i < count; ++i) {
            sqLiteDatabase.insert("UserFontsTable", null, rows.get(i));
        }
        dbHelper.close();
    }


    /**
     * Returns a one-entry map whose key is the number of font and style entries, and whose value
     * is the list. Index 0 holds an empty FontInfo that is not counted, and the downloaded fonts
     * placed after the first entry are not counted either. With no user fonts on Jelly Bean or
     * later, the system fonts give 4 fonts times 4 styles plus 3 SANS_SERIF variants, so the key
     * is 19.
     */
    public HashMap<Integer, ArrayList<FontInfo>> buildFontMap(Context context, HashMap<String, Boolean> fontLoadMap) {
        HashMap<Integer, ArrayList<FontInfo>> map = new HashMap<Integer, ArrayList<FontInfo>>();
        ArrayList<FontInfo> arrayList = new ArrayList<FontInfo>();
        FontInfo info = new FontInfo();
        arrayList.add(info);
        int fontsCount = 0;
        String[][] userFontApps = queryUserFontApps(context);
        int fontVariantCount;
        String[] fontVariants;
        if (userFontApps != null && userFontApps.length > 0) {
            String[] fontStyles = getStyleNames();
            int fontStyleCount = fontStyles.length;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                fontVariants = getFontVariants();
            } else {
                fontVariants = null;
            }

            // Row 0 is the "system" entry, so the system fonts come first in the list, and DEFAULT
            // NORMAL is the first counted entry.
            for (int i = 0; i < userFontApps.length; i++) {
                String appname = userFontApps[i][0];
                String pkg = userFontApps[i][1];
                if (appname != null) {
                    String[][] fonts = queryFontsForApp(context, appname);
                    if ((fonts != null) && (fonts.length > 0)) {
                        int fontsForAppLen = fonts.length;
                        for (int j = 0; j < fontsForAppLen; j++) {
                            String fontname = fonts[j][0];
                            String fontPath = fonts[j][1];
                            for (int k = 0; k < fontStyleCount; k++) {
                                info = new FontInfo(pkg,
                                        appname, fontPath, fontname,
                                        fontStyles[k]);
                                arrayList.add(info);
                                fontsCount++;
                                // Downloaded fonts follow the first listed font
                                if (fontsCount == 1) {
                                    appendFontInfos(fontLoadMap, arrayList);
                                }
                            }
                            // On versions before Jelly Bean, fontVariants is null, and no variant
                            // entries are added.
                            if (fontname.equals("SANS_SERIF") && fontVariants != null) {
                                fontVariantCount = fontVariants.length;
                                for (int k = 0; k < fontVariantCount; k++) {
                                    info = new FontInfo(pkg, appname, fontPath, fontname, fontVariants[k]);
                                    arrayList.add(info);
                                    fontsCount++;
                                    if (fontsCount == 1) {
                                        appendFontInfos(fontLoadMap, arrayList);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // This is also reached when the database cannot be opened, and then the list holds
            // only the placeholder.
            fontsCount = 0;
        }
        map.put(fontsCount, arrayList);
        return map;
    }

    /**
     * Adds one FontInfo for each key of the map, and the Boolean values are ignored. A key
     * matching a file in ViewUtils.FONT_DIR, with ".ttf" removed from the file name, gets that
     * file's absolute path under app name "KK". Any other key gets an empty FontInfo labelled with
     * the key. The order follows HashMap iteration.
     */
    private void appendFontInfos(
            HashMap<String, Boolean> fontDownloadMap,
            ArrayList<FontInfo> arrayList) {
        if (fontDownloadMap != null) {
            Iterator<Map.Entry<String, Boolean>> it = fontDownloadMap.entrySet()
                    .iterator();
            HashMap<String, FontInfo> tempMap = new HashMap<>();

            // Files in the folder whose names match no key are indexed but not added.
            File folder = new File(ViewUtils.FONT_DIR);
            if (folder.exists()) {
                File[] files = folder.listFiles();
                for (File file : files) {
                    String filename = file.getName();
                    if (filename.contains(".ttf")) {
                        filename = filename.replace(".ttf", "");
                    }
                    FontInfo info = new FontInfo(null, "KK", file.getAbsolutePath(), filename, null);
                    tempMap.put(filename, info);
                }
            }
            while (it.hasNext()) {
                Map.Entry<String, Boolean> entry = it.next();
                String key = entry.getKey();
                FontInfo info;
                if (tempMap.get(key) != null) {
                    info = tempMap.get(key);
                } else {
                    info = new FontInfo();
                    info.setLabel(key);
                }
                arrayList.add(info);

            }
        }
    }


    public static Typeface loadTypeface(Context context, String fontName, String styleName, String appName, String pkg, String path) {
        PackageManager packageMgr = context.getPackageManager();
        return loadTypefaceWithManager(context, fontName, styleName, appName, pkg, path, packageMgr);
    }

    /**
     * The appName picks the source. "system" builds a platform family, "sdcard" and "KK" read an
     * absolute file path, and any other name reads path as an asset of package pkg. The result is
     * null when loading fails, because exceptions are swallowed.
     */
    public static Typeface loadTypefaceWithManager(Context context, String fontName, String styleName, String appName, String pkg, String path, PackageManager packageMgr) {
        Typeface fontFace = null;
        // System fonts are created from a family name, and path and pkg are ignored. SANS_SERIF
        // may become a variant family when styleName is a variant name. The stored names are
        // Typeface field names; the platform family is their lowercase form with '-' for '_'
        // ("default" is no family, which gives the default face).
        if (appName.equals("system")) {
            if (fontName.equals("SANS_SERIF")) {
                fontName = resolveFamily(fontName, styleName);
            }
            // "SANS_SERIF" with style "Light" becomes "sans-serif-light", and its style code is
            // NORMAL. "MONOSPACE" becomes "monospace".
            fontName = fontName.toLowerCase(Locale.US).replace('_', '-');
            int style = getStyleCode(styleName);
            fontFace = Typeface.create(fontName, style);

        } else if (appName.equals("sdcard") || appName.equals("KK")) {
            try {
                File file = new File(path);
                fontFace = Typeface.createFromFile(file);
                if (fontFace != null) {
                    int style = getStyleCode(styleName);
                    fontFace = Typeface.create(fontFace, style);
                }
            } catch (Exception e2) {
            }

        } else {
            // path is relative to the package's assets, for example "fonts/Roboto.ttf" as stored
            // by the scan.
            try {
                Resources resources = packageMgr.getResourcesForApplication(pkg);
                fontFace = Typeface.createFromAsset(resources.getAssets(), path);
                if (fontFace != null) {
                    int style = getStyleCode(styleName);
                    fontFace = Typeface.create(fontFace, style);
                }
            } catch (Exception e2) {
                // If reading the assets through the package manager fails, the same asset is tried
                // again through a package context.
                try {
                    Context appCtx = context.createPackageContext(pkg, 0);
                    fontFace = Typeface.createFromAsset(appCtx.getAssets(), path);
                    if (fontFace != null) {
                        int style = getStyleCode(styleName);
                        fontFace = Typeface.create(fontFace, style);
                    }
                } catch (Exception e3) {
                }
            }
        }
        return fontFace;
    }

    /**
     * The saved setting holds fontName, style, appName, pkg and path, separated by semicolons.
     * DEFAULT with NORMAL gives null, so the caller keeps its default face.
     */
    public static Typeface loadConfiguredTypeface(Context context) {
        Typeface fontFace = null;
        String setting = ViewUtils.getCurrentFont(context);
        if (setting != null) {
            String[] info = setting.split(";");
            // split drops trailing empty fields, so a setting whose last fields are empty has
            // fewer than five parts and loads nothing.
            if ((info.length >= 5) && (!info[0].equals("DEFAULT") || !info[1].equals("NORMAL"))) {
                fontFace = loadTypeface(context, info[0], info[1], info[2], info[3], info[4]);
            }
        }
        return fontFace;
    }

    /**
     * Takes the same five-part spec as the saved setting but has no DEFAULT NORMAL shortcut. For a
     * system spec, this creates the default face.
     */
    public static Typeface loadTypefaceFromConfig(Context context, String fontSpec) {
        Typeface fontFace = null;
        if (fontSpec != null) {
            String[] info = fontSpec.split(";");
            if (info.length >= 5) {
                fontFace = loadTypeface(context, info[0], info[1], info[2], info[3], info[4]);
            }
        }
        return fontFace;
    }

}
