/*
 * Loads the active keyboard skin and turns it into drawables. The constructor resolves the theme
 * folder and parses a theme XML, taken from a bundled raw resource for the Concise and Material
 * themes or from the folder's theme_config.xml otherwise, into background, key, custom-key and
 * suggestion-strip specs. Image names in those specs are decoded either from app drawables or from
 * PNG files in the folder, then shrunk and scaled and cached by name. Static helpers turn a spec
 * string, either a "#" color or an image name, into a GradientDrawable, an image drawable or a
 * pressed/normal StateListDrawable. One shared instance holds this state, and clearCache drops it
 * so the next getInstance rebuilds everything from the current theme.
 */
package com.ek.emojikeyboard.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ek.emojikeyboard.ImeApplication;
import com.ek.emojikeyboard.R;
import com.ek.emojikeyboard.utils.ViewUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ThemeManager {
	/**
	 * Shared instance; clearCache sets it back to null, so the next getInstance call constructs a
	 * fresh manager that rereads the current theme.
	 */
	private static ThemeManager instance = null;
	public static final String THEME_DIR = ViewUtils.ROOT_PATH + "theme/";

	/**
	 * Set only by selectTheme when the folder exists, and stays null otherwise; it is the prefix
	 * for third-party image files.
	 */
	private String themeDir;

	private String themeName; // 皮肤包名
	private String themeVersion; // 包版本号
	private ThemeSpec keyTheme; //皮肤风格
	private HashMap<String, CustomKeyTheme> customKeys;
	private ThemeDetail suggestionTheme;
	private BackgroundTheme backgroundTheme;
	private BitmapCache bitmapCache; //图片缓存
	private Context context;
	/**
	 * Screen density from system properties, falling back to DisplayMetrics.DENSITY_DEFAULT (160).
	 */
	private int lcdDensity;
	/**
	 * Pixel budget for image decoding, e.g. 15 * 160 = 2400 at the default density.
	 */
	private int maxBitmapPixels;
	/**
	 * Width derived from density, e.g. 32 * 160 = 5120 at the default density.
	 */
	private int keyboardWidth;
	private Locale locale;
	/**
	 * Static flag only read and written through isReloadPending and setReloadPending; nothing here
	 * reacts to it.
	 */
	public static boolean reloadPending = false;
	private static Object lock = new Object();
	private final int keyRows = 15;
	private final int keyColumns = 32;
	private int cornerRadius;

	/**
	 * Double-checked locking, so the constructor runs only once until clearCache resets the field.
	 */
	public static ThemeManager getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new ThemeManager();
				}
			}
		}
		return instance;
	}

	public ThemeManager() {
		initialize();
	}

	@SuppressWarnings("ResourceType")
	private void initialize() {
		context = ImeApplication.getContext();
		// The theme name comes from BuiltinTheme and is never changed afterwards by parsing.
		themeName = BuiltinTheme.getCurrentTheme(context);
		bitmapCache = new BitmapCache();
		cornerRadius = context.getResources().getDimensionPixelOffset(R.dimen.key_background_round_radius);
		// Density must be read before the two derived sizes below, which both multiply by it.
		lcdDensity = getLcdDensity();
		maxBitmapPixels = keyRows * lcdDensity; // 图片解码最大像素数
		keyboardWidth = keyColumns * lcdDensity;

		// The result is ignored; a missing folder leaves themeDir null, but built-in themes still
		// parse from raw resources.
		selectTheme(themeName);
		// With no theme name, all specs stay null and the getters return null.
		if (!TextUtils.isEmpty(themeName)) {
			parseThemeConfig();
		}
	}

	public boolean selectTheme(String newTheme) {
		boolean isTheme = false;
		String path = THEME_DIR + newTheme + "/";
		File file = new File(path);
		if (file != null && file.exists()) {
			themeDir = path;
			isTheme =  true;
		}
		return isTheme;
	}

	/**
	 * Fills the spec fields from the theme XML; fields whose element is absent stay null.
	 */
	private void parseThemeConfig() {
		// 获取一个的解析实例
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		InputStream inputStream = null;
		try {
			// 实例化了DocumentBuilder
			DocumentBuilder builder = factory.newDocumentBuilder();
			// 选择主题配置来源
			if (isConcise()) {
				inputStream = ImeApplication.getContext().getResources().openRawResource(R.raw.concise_theme_properties);
			} else if (isMaterialLight()) {
				inputStream = ImeApplication.getContext().getResources().openRawResource(R.raw.md_light_theme_properties);
			} else if (isMaterialDark()) {
				inputStream = ImeApplication.getContext().getResources().openRawResource(R.raw.md_dark_theme_properties);
			} else {
				File file = new File(THEME_DIR + themeName + "/theme_config.xml");
				if (file.exists()) {
					inputStream = new FileInputStream(file);
				} else {
					// With no config file nothing is parsed; the finally block still runs but has
					// no stream to close.
					return;
				}
			}
			// 解析Document
			Document doc = builder.parse(inputStream);
			// 获取只有Root的Document
			Element root = doc.getDocumentElement();
			// This local only shadows the field; the field keeps the name from BuiltinTheme.
			String themeName = root.getAttribute("name");
			themeVersion = root.getAttribute("themeVersion");

			// Only direct children of the root are examined and unknown tags are ignored. A
			// repeated Background, Key or SuggestionStrip element overwrites the earlier one, and
			// a CustomKey with a repeated id replaces the earlier entry. A missing attribute comes
			// back from DOM as an empty string.
			NodeList nodeList = root.getChildNodes();
			// 判断它的节点是否是Element元素，如果是则将它类型转换为Element类型
			for (int i = 0; i < nodeList.getLength();i++) {
				// 将它转换为Elements;
				if (nodeList.item(i)instanceof Element) {
					Element element =(Element) nodeList.item(i);
					switch (element.getTagName()) {
						case "Background": //键盘背景
							BackgroundTheme backgroundTheme = new BackgroundTheme();
							backgroundTheme.setCover(element.getAttribute("cover"));
							backgroundTheme.setKeyboard(element.getAttribute("keyboard"));
							backgroundTheme.setTopPanel(element.getAttribute("topPanel"));
							backgroundTheme.setMoreKeysKeyboard(element.getAttribute("moreKeysKeyboard"));
							this.backgroundTheme = backgroundTheme;
							break;
						case "Key":
							ThemeSpec keySpec = new ThemeSpec();
							keySpec.setTextColor(element.getAttribute("textColor"));
							keySpec.setHintTextColor(element.getAttribute("hintTextColor"));
							keySpec.setBackground(element.getAttribute("background"));
							keySpec.setBackgroundPressed(element.getAttribute("backgroundPressed"));
							keySpec.setPreviewTextColor(element.getAttribute("previewTextColor"));
							keySpec.setPreviewBackground(element.getAttribute("previewBackground"));
							keySpec.setFunctionTextColor(element.getAttribute("functionTextColor"));
							keyTheme = keySpec;
							break;
						case "CustomKey":
							// The map is created on the first CustomKey element even if its id is
							// empty, so getFirstCustomKey can see an empty map.
							if (customKeys == null) {
								customKeys = new HashMap<>();
							}
							String id = element.getAttribute("id");
							if (!TextUtils.isEmpty(id)) {
								CustomKeyTheme customKey = new CustomKeyTheme();
								customKey.setId(id);
								customKey.setSrc(element.getAttribute("src"));
								customKey.setBackground(element.getAttribute("background"));
								customKey.setBackgroundPressed(element.getAttribute("backgroundPressed"));
								customKey.setStatusName(element.getAttribute("statusName"));
								NodeList statusNodes = element.getChildNodes();
								CustomKeyTheme[] statusLayouts = null;
								ArrayList<CustomKeyTheme> keyThemes = null;
								// Only otherStatus elements become extra states; whitespace text
								// nodes and other tags are skipped.
								for (int j = 0, m = statusNodes.getLength(); j < m; j++) {
									if (keyThemes == null) {
										keyThemes = new ArrayList<>();
									}
									Node node = statusNodes.item(j);
									if (node != null && (node instanceof Element) && ((Element) node).getTagName().equals("otherStatus")) {
										Element statusNode = (Element) node;
										CustomKeyTheme statusTheme = new CustomKeyTheme();
										statusTheme.setSrc(statusNode.getAttribute("src"));
										statusTheme.setBackground(statusNode.getAttribute("background"));
										statusTheme.setStatusName(statusNode.getAttribute("statusName"));
										statusTheme.setBackgroundPressed(statusNode.getAttribute("backgroundPressed"));
										keyThemes.add(statusTheme);
									}
								}
								if (keyThemes != null && keyThemes.size() > 0) {
									statusLayouts = keyThemes.toArray(new CustomKeyTheme[keyThemes.size()]);
								}
								// otherStatuses is set only when at least one otherStatus child
								// was found.
								if (statusLayouts != null && statusLayouts.length > 0) {
									customKey.setOtherStatuses(statusLayouts);
								}
								customKeys.put(id, customKey);
							}
							break;
						case "SuggestionStrip":
							ThemeDetail suggestionTheme = new ThemeDetail();
							suggestionTheme.setAutoCorrectTextColor(element.getAttribute("autoCorrectTextColor"));
							suggestionTheme.setValidTypedWordTextColor(element.getAttribute("validTypedWordTextColor"));
							suggestionTheme.setTypedWordTextColor(element.getAttribute("typedWordTextColor"));
							suggestionTheme.setSuggestedTextColor(element.getAttribute("suggestedTextColor"));
							suggestionTheme.setBackground(element.getAttribute("background"));
							this.suggestionTheme = suggestionTheme;
							break;
					}
				}
			}

		} catch (ParserConfigurationException e) {
			// Parse errors are only printed; any fields filled before the failure keep their
			// values.
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes both the raw resource stream and the file stream.
			if (null != inputStream) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public ThemeSpec getKeyTheme() {
		return keyTheme;
	}

	public ThemeDetail getSuggestionTheme() {
		return suggestionTheme;
	}

	public BackgroundTheme getBackgroundTheme() {
		return backgroundTheme;
	}

	/**
	 * Returns null when no CustomKey was parsed or when the id is unknown.
	 */
	public CustomKeyTheme getCustomKey(String keyType) {
		if (customKeys != null) {
			return customKeys.get(keyType);
		}
		return null;
	}

	/**
	 * HashMap does not keep insertion order, so "first" is whichever entry the map yields, not the
	 * first in the XML.
	 */
	public CustomKeyTheme getFirstCustomKey() {
		if (customKeys != null) {
			for (Map.Entry<String, CustomKeyTheme> entry : customKeys.entrySet()) {
				return entry.getValue();
			}
		}
		return null;
	}

	/**
	 *
	 * @param fileName 要加载的文件名
	 * @param adjust Bitmap按Lcd密度系数调整标志
	 * @param fromResources 使用图片标志:true为安装包:false为被替换包其他
	 * @return Bitmap
	 */
	public Bitmap loadBitmap(String fileName, boolean adjust, boolean fromResources) {
		// Returns null when there is no theme name or when the image is not found or cannot be
		// decoded.
		Bitmap bitmap = null;
		if (themeName != null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			if (isConciseOrMaterial() || fromResources) {
				// 安装包内图片，映射成Android资源tag名称
				Resources resources = context.getResources();
				// getIdentifier returns 0 for an unknown name; opening id 0 throws, which is
				// caught below and yields null.
				int resId = resources.getIdentifier(fileName, "drawable", context.getPackageName());

				InputStream inputStream = null;
				if (adjust) {
					try {
						// Any failure to open the resource in the adjust path makes the method
						// return null straight away.
						inputStream = resources.openRawResource(resId);
					} catch (Exception ignore) {
					}
					if (inputStream == null) {
						return bitmap;
					}
					// Bounds-only pass: it reads the width and height without allocating pixels,
					// so the sample size can be chosen before the real decode.
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(inputStream, new Rect(), opts);
					opts.inSampleSize = calculateSampleSize(opts, -1, maxBitmapPixels);
					opts.inJustDecodeBounds = false;
				}
				InputStream is = null;
				try {
					is = resources.openRawResource(resId);
					byte[] data = readStream(is);
					// Reads the whole resource into memory, then decodes with the options above;
					// the sample size applies only when adjust was set.
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);

				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} finally {
					if(inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
						}
					}

					if(is != null) {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
				}
			} else {
				//第三方主题包获取
				String path = themeDir + fileName + ".png";
				File file = new File(path);
				if (!file.exists()) {
					path = themeDir + fileName + ".9.png";
			    }
				file = new File(path);
				if (!file.exists()) {
					return bitmap;
				}
				if (adjust) {
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, opts);
					opts.inSampleSize = calculateSampleSize(opts, -1, maxBitmapPixels);
					opts.inJustDecodeBounds = false;
				}
				try {
					bitmap = BitmapFactory.decodeFile(path, opts);
				} catch (OutOfMemoryError e) {
				}
			}
			//按图标尺寸缩放图片
			if (bitmap != null && adjust) {
				Matrix matrix = new Matrix();
				// Scales both axes by icon size / width, which keeps the aspect ratio, e.g. a 96
				// px wide bitmap with a 48 px icon size gets 0.5 and becomes half-size.
				float ratioW  = context.getResources().getDimensionPixelOffset(R.dimen.global_icon_size) * 1f / bitmap.getWidth(); //求出缩放比例
				matrix.postScale(ratioW, ratioW);
				bitmap  = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}
		}
		return bitmap;
	}

	/***
	 * 从输入流中读取数据
	 * @throws IOException
	 */
	public static byte[] readStream(InputStream inputStream) throws IOException {
		// Reads in 1 KB chunks until end of stream; the caller keeps ownership of the input stream
		// and must close it.
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inputStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		return outStream.toByteArray();
	}

	/**
	 * 加载皮肤素材Drawable
	 * @param bitmapName 要加载的文件名
	 * @param adjust Bitmap按Lcd密度系数调整标志
	 * @param fromResources 使用图片标志:true为安装包:false为被替换包其他
	 * @return Drawable
	 */
	public Drawable loadDrawable(String bitmapName, boolean adjust, boolean fromResources) {
		Resources res = context.getResources();
		// The cache key is only the name's hash, so later calls with different adjust or
		// fromResources flags get the bitmap cached by the first call.
		int cacheKey = bitmapName.hashCode();

		BitmapCache.CacheEntry entry = bitmapCache.get(cacheKey);
		Drawable drawable = null;

		if (entry != null) {
			// Each cache hit builds a new drawable around the same cached bitmap; the nine-patch
			// chunk is read again from the bitmap.
			byte[] chunk = entry.bitmap.getNinePatchChunk();
			boolean isNinePatch = (chunk != null && NinePatch.isNinePatchChunk(chunk))? true : false;

			drawable = createNinePatchOrBitmapDrawable(res, entry.bitmap,
				isNinePatch? chunk : null, entry.padding, null);
		} else {
			Rect padding = new Rect();

			Bitmap bitmap = loadBitmap(bitmapName, adjust, fromResources);
			if (bitmap != null) {
				// The bitmap is cached with an empty Rect before padding is nulled, so cache hits
				// always pass that empty Rect.
				bitmapCache.put(cacheKey, bitmap, padding);
				byte[] chunk = bitmap.getNinePatchChunk();
				boolean isNinePatch = (chunk != null && NinePatch.isNinePatchChunk(chunk))? true : false;
				// Padding is only meaningful for NinePatchDrawable; a plain bitmap gets null.
				if (!isNinePatch) {
					padding = null;
				}
				drawable = createNinePatchOrBitmapDrawable(res, bitmap,
					isNinePatch? chunk : null, padding, null);
			}
		}
		return drawable;
	}

	/***
	 * 从缓存获取加载的图片
	 */
	public Bitmap loadBitmapCached(String bitmapName, boolean adjust, boolean fromResources) {
		// Shares the same cache and key scheme as loadDrawable, so either method can fill the
		// entry the other one reads.
		int cacheKey = bitmapName.hashCode();
		if (bitmapCache != null) {
			BitmapCache.CacheEntry entry = bitmapCache.get(cacheKey);
			if (entry != null) {
				return entry.bitmap;
			}
		}
		Rect padding = new Rect();
		Bitmap bitmap = loadBitmap(bitmapName, adjust, fromResources);
		if (bitmap != null) {
			// 加入缓存
			bitmapCache.put(cacheKey, bitmap, padding);
		}
		return bitmap;
	}
	/**
	 * 有九宫格数据时创建NinePatchDrawable，否则创建BitmapDrawable
	 */
	private Drawable createNinePatchOrBitmapDrawable(Resources res,
													 Bitmap bitmap, byte[] chunk, Rect padding, String srcName) {
		// A chunk selects NinePatchDrawable; otherwise padding and srcName are ignored and a
		// BitmapDrawable is returned.
		if (chunk != null) {
			return new NinePatchDrawable(res, bitmap, chunk, padding, srcName);
		}else {
			return new BitmapDrawable(res, bitmap);
		}
	}

	private static int getLcdDensity() {
		// 优先使用qemu.sf.lcd_density，其次ro.sf.lcd_density
		return SystemProperties.getInt("qemu.sf.lcd_density", SystemProperties.getInt("ro.sf.lcd_density", DisplayMetrics.DENSITY_DEFAULT));
	}

	/**
	 * clearCache nulls the shared instance, so getInstance here builds a new manager that reparses
	 * the theme.
	 */
	public void reset() {
		clearCache();
		getInstance();
	}
	/**
	 * This releases cached bitmaps and clears the specs; keyTheme is also nulled, while other
	 * specs stay referenced in their cleared state. Holders of this old object therefore see
	 * emptied themes.
	 */
	public void clearCache() {
		if (bitmapCache != null) {
			bitmapCache.clear();
		}
		if (keyTheme != null) {
			keyTheme.clear();
			keyTheme = null;
		}
		if (customKeys != null) {
			for (Map.Entry<String, CustomKeyTheme> entry : customKeys.entrySet()) {
				entry.getValue().clear();
			}
		}
		if (suggestionTheme != null) {
			suggestionTheme.clear();
		}
		if (backgroundTheme != null) {
			backgroundTheme.clear();
		}
		instance = null;
	}
	/**
	 * 是否为颜色值
	 */
	public static boolean isColorValue(String value) {
		// Any non-empty string containing "#" anywhere counts as a color; everything else is
		// treated as an image name.
		if (!TextUtils.isEmpty(value) && value.contains("#")) {
			return true;
		}
		return false;
	}

	// 空值返回-2
	public static int parseColor(String colorValue) {
		if (!TextUtils.isEmpty(colorValue)) {
			return Color.parseColor(colorValue);
		}
		return -2;
	}

	/***
	 * 状态图片
	 */
	public static Drawable createStateDrawable(ThemeManager themeManager, ThemeBase themeStyle) {
		// Returns null only for a null style; otherwise it returns a StateListDrawable, which is
		// empty if neither image resolves.
		Drawable stateDrawable = null;
		if (themeStyle != null) {
			stateDrawable = new StateListDrawable();
			Drawable normalDrawable = null;
			Drawable pressedDrawable = null;

			String pickUp = themeStyle.getBackground();
			// Only a CustomKeyTheme with an empty background falls back to the main key
			// background; other styles resolve the empty value to null.
			if (TextUtils.isEmpty(pickUp) && themeStyle instanceof CustomKeyTheme) {
				String defaultUp = (themeManager.getKeyTheme() != null ? themeManager.getKeyTheme().getBackground() : null);
				normalDrawable = (defaultUp != null? createSimpleDrawable(themeManager, defaultUp) : null);
			} else {
				normalDrawable = createSimpleDrawable(themeManager, pickUp);
			}

			String pickDown = themeStyle.getBackgroundPressed();
			if (TextUtils.isEmpty(pickDown) && themeStyle instanceof CustomKeyTheme) {
				String defaultDown = (themeManager.getKeyTheme() != null ? themeManager.getKeyTheme().getBackgroundPressed() : null);
				pressedDrawable = (defaultDown != null? createSimpleDrawable(themeManager, defaultDown) : null);
			} else {
				pressedDrawable = createSimpleDrawable(themeManager, pickDown);
			}
			// The pressed state is added before the catch-all empty state set, because
			// StateListDrawable uses the first matching entry and the empty set matches every
			// state.
			if (pressedDrawable != null) {
				((StateListDrawable) stateDrawable).addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
			}
			if (normalDrawable != null) {
				((StateListDrawable) stateDrawable).addState(new int[0], normalDrawable);
			}
		}
		return stateDrawable;
	}

	/***
	 * 按键预览
	 */
	public Drawable createPreviewDrawable(ThemeManager themeManager, ThemeSpec themeStyle) {
		Drawable stateDrawable = null;
		if (themeStyle != null) {
			stateDrawable = new StateListDrawable();
			Drawable pressedDrawable = null;
			String pickDown = themeStyle.getPreviewBackground();
			// An empty preview background falls back to the key's normal background, resolved with
			// the key corner radius.
			if (TextUtils.isEmpty(pickDown)) {
				pickDown = (themeManager.getKeyTheme() != null ? themeManager.getKeyTheme().getBackground() : null);
				pressedDrawable = createSimpleDrawable(themeManager, pickDown);
			} else {
				if (isColorValue(pickDown)) {
					int colorResult = parseColor(pickDown);
					// A color is used only if parseColor did not return its empty marker -2; the
					// preview gets its own corner radius dimension.
					if (colorResult != -2) {
						GradientDrawable gd = new GradientDrawable();
						gd.setColor(colorResult);
						gd.setCornerRadius(context.getResources().getDimensionPixelOffset(R.dimen.preview_background_radius));
						pressedDrawable = gd;
					}
				} else {
					pressedDrawable = themeManager.loadDrawable(pickDown, false, false);
				}
			}

			// Only the pressed state carries the preview background.
			if (pressedDrawable != null) {
				((StateListDrawable) stateDrawable).addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
			}

			if (null != null) {
				((StateListDrawable) stateDrawable).addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
			}
		}
		return stateDrawable;
	}

	/***
	 * 相同图片
	 */
	public static Drawable createSimpleDrawable(ThemeManager themeManager, String idSrc) {
		Drawable srcDrawable = null;
		// Empty or null names give null; colors become rounded GradientDrawables using
		// cornerRadius, and other strings load as uncached-flag theme images.
		if (!TextUtils.isEmpty(idSrc)) {
			if (isColorValue(idSrc)) {
				int colorResult = parseColor(idSrc);
				GradientDrawable gd = new GradientDrawable();
				gd.setColor(colorResult);
				gd.setCornerRadius(themeManager.getCornerRadius());
				srcDrawable = gd;
			} else {
				srcDrawable = themeManager.loadDrawable(idSrc, false, false);
			}
		}
		return srcDrawable;
	}

	public int getCornerRadius() {
		return cornerRadius;
	}

	/***
	 * 计算图片解码的inSampleSize
	 * @param options
	 * @param minSideLength
	 * @param maxNumOfPixels
	 */
	public static int calculateSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		// Rounds the raw factor up to a power of two when it is at most 8, otherwise up to a
		// multiple of 8. For example, a raw factor of 3 gives 4, and 10 gives (10 + 7) / 8 * 8 =
		// 16.
		int initialSize = computeRawSampleSize(options, minSideLength, maxNumOfPixels);
		int roundedSize = 1;

		if (initialSize <= 8) {
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		}else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	/***
	 * 计算inSampleSize样本大小的方法
	 * @param options
	 * @param minSideLength
	 * @param maxNumOfPixels
	 */
	private static int computeRawSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		// -1 disables either limit. For a 200x120 image with a budget of 2400 pixels, lowerBound =
		// ceil(sqrt(24000 / 2400)) = ceil(3.16) = 4, upperBound = 128, and the result is 4.
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1)? 128 : (int) Math.min(Math.floor(w / minSideLength),

			Math.floor(h / minSideLength));

		// When the side-length limit is tighter than the pixel budget allows, the pixel budget
		// wins.
		if (upperBound < lowerBound) {
			return lowerBound;
		}

		if (maxNumOfPixels == -1 && minSideLength == -1) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		}else {
			return upperBound;
		}
	}

	/***
	 * 获取重新加载皮肤包标识
	 */
	public static boolean isReloadPending() {
		return reloadPending;
	}

	/**
	 *  设置重加载标识
	 * @param reloadPending
	 */
	public static void setReloadPending(boolean reloadPending) {
		ThemeManager.reloadPending = reloadPending;
	}

	/***
	 * 极简或Material主题
	 */
	public boolean isConciseOrMaterial() {
		// Concise is matched by a fixed literal, while the Material names are matched against
		// string resources, so they follow the app's resource values.
		return getThemeName() != null
			&& (getThemeName().equals("Concise")
				|| getThemeName().equals(context.getString(R.string.keyboard_theme_material_light))
				|| getThemeName().equals(context.getString(R.string.keyboard_theme_material_dark)));
	}

	public boolean isMaterialTheme() {
		return getThemeName() != null
			&& (getThemeName().equals(context.getString(R.string.keyboard_theme_material_light))
			|| getThemeName().equals(context.getString(R.string.keyboard_theme_material_dark)));
	}

	public boolean isMaterialLight() {
		return getThemeName() != null && getThemeName().equals(context.getString(R.string.keyboard_theme_material_light));
	}

	public boolean isMaterialDark() {
		return getThemeName() != null && getThemeName().equals(context.getString(R.string.keyboard_theme_material_dark));
	}

	/***
	 * 极简主题
	 */
	public boolean isConcise() {
		return getThemeName() != null && getThemeName().equals("Concise");
	}

	/***
	 * 皮肤包名名字
	 */
	public String getThemeName() {
		return themeName;
	}

	public int getKeyboardWidth() {
		return keyboardWidth;
	}

	public int getDoubleKeyboardWidth() {
		// Twice the density-derived width, e.g. 10240 at the default density.
		return 2 * keyboardWidth;
	}

	public void setLocale(Locale locale){
		// Stored only; nothing here uses it for parsing or loading.
		this.locale = locale;
	}

	public Locale getLocale(){
		return this.locale;
	}
}
