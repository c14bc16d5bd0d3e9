/*
 * Background service that fetches the remote theme configuration, stores its version in default
 * shared preferences and its JSON text under the theme directory, then downloads each listed
 * theme's preview image into an icon folder on external storage. requestThemeConfig is the entry
 * point: it sends the saved version in the intent, and onHandleIntent compares that version with
 * the fetched config_version. Static helpers build the storage paths, read the stored config back,
 * and map an English theme name to a package name through parallel resource arrays.
 */
package com.ek.emojikeyboard.theme.store;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ek.emojikeyboard.theme.ThemeManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeConfigService extends IntentService {

	public static String THEME_ACTION = "com.smskk.theme.action";

	public ThemeConfigService() {
		super("ThemeConfigService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			// This runs on the IntentService worker thread, so the blocking network and file work
			// stays off the main thread. Any failure in the fetch, the JSON parsing or the file
			// writes ends the run silently.
			if (ACTION_GET_THEME_CONFIG.equals(action)) {
				try {
					// 获取客户端当前版本号，如果客户端版本号不高于服务器上版本号，则下载主题图片并更新配置
					int currentVersion = intent.getIntExtra(
							EXTRA_THEME_VERSION, 0);
					String json = HttpTextFetcher.fetchText(CONFIG_URL,
							new Bundle());
					JSONObject object = new JSONObject(json);
					// 远程服务器上配置文件版本
					int configVersion = object.getInt("config_version");
					// With a saved version of 3 and a remote version of 3 the branch still runs,
					// rewriting the config and visiting every icon again; icons already on disk
					// are skipped inside downloadThemeIcon. The default saved version of 0 passes
					// for any non-negative remote version.
					if (currentVersion <= configVersion) {
						// 保存版本号和配置信息
						saveVersion(this, configVersion);
						saveConfig(json);
						// 下载主题图片
						JSONArray jsonArray = object.getJSONArray("themes");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject theme = jsonArray.getJSONObject(i);
							// optString gives an empty string for a missing key, and an empty
							// theme name fails the folder check in downloadThemeIcon, so such an
							// entry downloads nothing.
							String previewUrl = theme
									.optString("theme_preview");
							String nameEn = theme.optString("theme_name_en");
							downloadThemeIcon(previewUrl, nameEn);
						}
					}
				} catch (Exception e) {
					// Just ignore this exception.
				}
			}
		}
	}

	/**
	 * 下载主题预览图
	 * 
	 * @param themeName
	 *            主题名，即为主题包名
	 */
	public static Bitmap downloadThemeIcon(String previewUrl, String themeName) {
		HttpURLConnection conn = null;
		InputStream is = null;
		OutputStream os = null;
		Bitmap bmp = null;
		File created = null;
		try {
			String path = getThemeIconPath(themeName);
			File file = new File(path);
			// Names whose canonical path falls outside the icon folder, such as one containing ..
			// segments, are refused before anything is created.
			if (!isInThemeIconDir(file)) {
				return null;
			}
			// An existing file means the icon is already stored; the method then returns null
			// instead of decoding it, so a non-null result comes only from a fresh download.
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
				created = file;
			} else {
				return null;
			}
			URL url = new URL(previewUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setReadTimeout(2000);
			conn.setConnectTimeout(2000);
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			os = new FileOutputStream(file);
			// The image is decoded and re-encoded as PNG at quality 100, so the stored icon is PNG
			// whatever format the server sends.
			bmp = BitmapFactory.decodeStream(is);
			if (bmp != null) {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
			// A failed download leaves no empty file, so the next run fetches the icon again.
			if (bmp == null && created != null) {
				created.delete();
			}
		}
		return bmp;
	}

	/**
	 * 保存配置信息
	 * 
	 * @throws java.io.IOException
	 */
	private void saveConfig(String json) throws IOException {
		String configPath = getConfigPath();
		File config = new File(configPath);
		if (!config.exists()) {
			config.getParentFile().mkdirs();
			config.createNewFile();
		}
		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new FileWriter(config));
			bw.write(json);
			bw.flush();
		} finally {
			if (bw != null) {
				bw.close();
			}
		}
	}

	/**
	 * Returns only the first line of the file, which is the whole config when the JSON text
	 * written by saveConfig has no line breaks.
	 */
	public static String readConfig() throws IOException {
		String configPath = getConfigPath();
		File config = new File(configPath);
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(config));
			return br.readLine();
		} finally {
			if (br != null) {
				br.close();
			}
		}
	}

	/**
	 * getThemeIconPath("") names the icon folder itself, and requiring the base plus a separator
	 * as prefix rejects that folder and siblings such as theme_icon2, so an empty theme name gives
	 * false.
	 */
	private static boolean isInThemeIconDir(File file) throws IOException {
		String base = new File(getThemeIconPath("")).getCanonicalPath();
		return file.getCanonicalPath().startsWith(base + File.separator);
	}

	public static String getThemeIconPath(String themeName) {
		StringBuilder builder = new StringBuilder();
		builder.append(Environment.getExternalStorageDirectory()
				.getAbsolutePath());
		builder.append("/EmojiKeyboard/theme_icon/");
		builder.append(themeName);
		return builder.toString();
	}

	public static String getConfigPath() {
		StringBuilder builder = new StringBuilder();
		builder.append(getThemeDir());
		// The file name is appended with no separator, so the config path is THEME_DIR immediately
		// followed by theme_config.
		builder.append("theme_config");
		return builder.toString();
	}

	private static String getThemeDir() {
		return ThemeManager.THEME_DIR;
	}

	private static final String ACTION_GET_THEME_CONFIG = "com.ek.ACTION_GET_THEME_CONFIG";
	private static final String EXTRA_THEME_VERSION = "extra_theme_version";

	public static final String CONFIG_URL = System.getProperty("ek.theme.config.url",
			"http://cdn.example/theme/theme_config.txt");

	public static void requestThemeConfig(Context context) {
		int version = getSavedVersion(context);
		Intent intent = new Intent(context, ThemeConfigService.class);
		intent.setAction(ACTION_GET_THEME_CONFIG);
		intent.putExtra(EXTRA_THEME_VERSION, version);
		context.startService(intent);
	}

	private static int getSavedVersion(Context context) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		return pref.getInt(EXTRA_THEME_VERSION, 0);
	}

	private static void saveVersion(Context context, int version) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		pref.edit().putInt(EXTRA_THEME_VERSION, version).commit();
	}

	/**
	 * 获取主题包名
	 */
	public static String resolveThemePackage(Context context,
			String packageName, String nameEn) {
		String ret = null;
		int packageIndex = -1;
		// Stripping the theme package prefix leaves the skin suffix used in the resource names.
		// Only skin one is read from the given context; any other package is opened with
		// createPackageContext, and a missing package returns null.
		String skin = packageName.replace("com.kksms.theme.", "");
		if (!skin.equals("one")) {
			try {
				context = context.createPackageContext(packageName,
						Context.CONTEXT_IGNORE_SECURITY);
			} catch (PackageManager.NameNotFoundException e) {
				return null;
			}
		}
		int themeNameResId = context
				.getResources()
				.getIdentifier("specify_theme_name_" + skin, "array",
						context.getPackageName());
		String[] themeNames;
		try {
			themeNames = context.getResources().getStringArray(
					themeNameResId);
		} catch (Resources.NotFoundException e) {
			return null;
		}
		// The two arrays are parallel: with names {a, b} and packages {p1, p2}, nameEn b gives
		// index 1 and the result is p2. The loop never breaks, so a name listed twice resolves to
		// its last index.
		for (int i = 0; i < themeNames.length; i++) {
			if (TextUtils.equals(nameEn, themeNames[i])) {
				packageIndex = i;
			}
		}
		if (packageIndex == -1) {
			return null;
		}
		int packageNameResId = context
				.getResources()
				.getIdentifier("specify_theme_package_name_" + skin,
						"array", context.getPackageName());
		String[] packageNames = context.getResources().getStringArray(
				packageNameResId);
		ret = packageNames[packageIndex];
		if (ret == null) {
			return null;
		}
		return ret;
	}

}
