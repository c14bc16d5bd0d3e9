/*
 * File helpers. copyFile copies a bundled asset to a path on a new thread, and
 * makeTelephonyDataBase uses it to seed the telephony database into the app's files directory when
 * that file is absent. The remaining methods build paths under a fixed folder on external storage
 * and make sure the wallpaper folder exists. Because copyFile returns before the copy finishes, a
 * caller of makeTelephonyDataBase cannot assume the file exists yet.
 */
package com.ek.emojikeyboard.giphy.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileUtils {

    private static final String BASE_PATH = "/KKSMS/";
    private static final String WALLPAPER_PATH = ".Wallpapers/";

    public static final String DATABASE_FILE_NAME = "telephony_new.db";


    //在后台线程中把 assets 里的文件复制到 newPath
    public static void copyFile(final Context context, final String fileName, final String newPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int byteRead;
                try {
                    InputStream inStream = context.getAssets().open(fileName);//读入原文件
                    FileOutputStream fs = new FileOutputStream(newPath);
                    byte[] buffer = new byte[1444];
                    // read returns -1 at end of stream, and only byteRead bytes are written, so a
                    // short final chunk is copied exactly.
                    while ((byteRead = inStream.read(buffer)) != -1) {
                        fs.write(buffer, 0, byteRead);
                    }
                    fs.close();
                    inStream.close();
                } catch (Exception e) {
                    Log.e("lhj", "复制单个文件操作出错");
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 若数据库文件不存在，则从 assets 复制到 files 目录
     */
    public static void makeTelephonyDataBase(final Context context) {
        final String databasePath = context.getFilesDir() + "/" + FileUtils.DATABASE_FILE_NAME;
        File dbFile = new File(databasePath);
        // The existence check runs on the caller's thread, while the copy runs later on a
        // background thread.
        if (!dbFile.exists()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FileUtils.copyFile(context, DATABASE_FILE_NAME, databasePath);
                }
            }).start();
        }
    }

    public static String getBasePath() {
        // The result is the external storage root followed by "/KKSMS/", ending in a slash so
        // WALLPAPER_PATH can be concatenated directly.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + BASE_PATH;
    }

    public static File getWallpaperFile() {
        // Resolves to the base path plus ".Wallpapers/"; the leading dot makes the folder hidden
        // in Unix-style listings.
        File file = new File(getBasePath() + WALLPAPER_PATH);
        if (!file.exists()) {
            // mkdirs creates the missing parents too; its result is ignored.
            file.mkdirs();
        }
        return file;
    }
}
