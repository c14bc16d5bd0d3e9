/*
 * Binds a list of ThemeItem rows to the theme_list_item layout, filling each row's name, badge,
 * check icon and a preview image that is loaded off the UI thread. bindPreview picks one of two
 * paths: with showChecks, a raw thread resolves a built-in drawable or a stored icon file and
 * posts it through imageHandler; otherwise the preview comes from bitmapCache, from a
 * PreviewLoadTask decoding the local file, or from a DownloadPreviewTask. Every path tags the
 * ImageView first and applies its result only if the tag is unchanged, so a recycled row does not
 * show another theme's image.
 */
package com.ek.emojikeyboard.theme.store;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ek.emojikeyboard.R;
import com.ek.emojikeyboard.theme.BuiltinTheme;
import com.ek.emojikeyboard.utils.DebugLog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThemeListAdapter extends BaseAdapter implements AbsListView.RecyclerListener {

	protected LayoutInflater inflater;
	private Context context;

	public List<ThemeItem> themes;
	private boolean showChecks = false;

	/**
	 * Keyed by theme name. Each value is a one-element array whose slot stays null until
	 * loadPreviewBitmap decodes a preview, so getPackageBitmap can create the entry early and
	 * still report no image.
	 */
	private HashMap<String, Bitmap[]> bitmapCache;

	private final String backgroundSetKey = "IMG_BACKGROUND_IS_SET";

	public ThemeListAdapter(Context context, List<ThemeItem> themes, boolean showChecks) {
		super();
		
		this.context = context;
		bitmapCache = new HashMap<String, Bitmap[]>();
		this.themes = themes;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.showChecks = showChecks;
	}

	@Override
	public int getCount() {
		return (themes != null) ? themes.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getTheme(position);
	}

	public ThemeItem getTheme(int position) {
		return themes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when items before it are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result;
		if (convertView == null) {
			result = inflater.inflate(R.layout.theme_list_item, parent,
					false);
		} else {
			result = convertView;
		}

		// A position past the current list end is returned unfilled, keeping whatever the reused
		// view already holds.
		if (position < themes.size()) {
			ThemeItem themeItem = themes.get(position);

			TextView themeNameView = (TextView) result
					.findViewById(R.id.theme_name);
			themeNameView.setText(themeItem.name);

			ImageView themeView = (ImageView) result
					.findViewById(R.id.image_view);
			bindPreview(themeView, themeItem, position);

			updateBadges(result, themeItem.badge);

			ImageView checkView = (ImageView) result
					.findViewById(R.id.check_icon);
			// The applied theme shows a check; other rows show an empty check in picking mode
			// (showChecks) and a download icon otherwise.
			if (themeItem.applied) {
				checkView.setImageResource(R.drawable.ic_check);
			} else if (showChecks) {
				checkView.setImageResource(R.drawable.ic_uncheck);
			} else {
				checkView.setImageResource(R.drawable.ic_theme_download);
			}
		}

		return result;
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		// ViewCache keeps its SparseArray in the row's own tag; the ImageView's tag, used for
		// preview matching, is separate.
		TextView themeName = ViewCache.findView(view,
				R.id.theme_name);
		ImageView themeView = ViewCache.findView(view,
				R.id.image_view);
		ImageView checkView = ViewCache.findView(view,
				R.id.check_icon);

		if (themeName != null) {
			themeName.setText(null);
		}
		if (themeView != null) {
			// The background is detached only when the image view has a content description;
			// otherwise it stays until the next bindPreview replaces it.
			if (themeView.getContentDescription() != null) {
				Drawable bg = themeView.getBackground();
				if (bg != null) {
					// Unhooking the callback stops the old drawable from referring back to the
					// recycled view.
					bg.setCallback(null);
				}

				themeView.setBackgroundDrawable(null);
				themeView.setContentDescription(null);
			}
		}
		if (checkView != null) {
			checkView.setImageDrawable(null);
		}

	}

	/** Caches child views by id in the tag of the parent view. */
	public static class ViewCache {
		@SuppressWarnings("unchecked")
		public static <T extends View> T findView(View parentView, int id) {
			SparseArray<View> viewCache;
			viewCache = (SparseArray<View>) parentView.getTag();
			if (viewCache == null) {
				viewCache = new SparseArray<View>();
				parentView.setTag(viewCache);
			}

			View resultView = viewCache.get(id);
			if (resultView == null) {
				resultView = parentView.findViewById(id);
				viewCache.put(id, resultView);
			}

			return (T) resultView;
		}
	}
	
	private void updateBadges(View holder, int badge) {
		View newView = holder.findViewById(R.id.new_icon);
		View hotView = holder.findViewById(R.id.hot_icon);
		// 1 shows the new icon, 2 the hot icon; 0 and any other value hide both.
		switch(badge) {
		case 0:
			newView.setVisibility(View.GONE);
			hotView.setVisibility(View.GONE);
			break;
		case 1:
			newView.setVisibility(View.VISIBLE);
			hotView.setVisibility(View.GONE);
			break;
		case 2:
			newView.setVisibility(View.GONE);
			hotView.setVisibility(View.VISIBLE);
			break;
		default:
			newView.setVisibility(View.GONE);
			hotView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * The list passed to the constructor belongs to the caller, who may hand it to the next
	 * adapter, so it is left as it is. Afterwards getCount returns 0.
	 */
	public void release() {
		context = null;
		inflater = null;
		themes = null;
	}

	private Bitmap loadPreviewBitmap(int position, String previewPath,
			ImageView view) {
		// release() may set the field to null meanwhile; this task keeps the list it started with.
		List<ThemeItem> themes = this.themes;
		// Returns null when the list is gone, the position is past its end or the slot is null,
		// e.g. after release() or after the list shrank.
		if (themes == null || position >= themes.size()
				|| themes.get(position) == null) {
			return null;
		}
		String themeName=themes.get(position).name;
		Bitmap[] bitmaps;
		// The map is shared with the UI thread (getPackageBitmap) and the other preview tasks.
		synchronized (this) {
			bitmaps = bitmapCache.get(themeName);
			if (bitmaps == null) {
				bitmaps = new Bitmap[1];
				bitmapCache.put(themeName, bitmaps);
			}
		}

		// Decoding runs outside the lock, so getPackageBitmap on the UI thread is not held up by
		// it; a failed decode leaves the slot null and the next bind tries again.
		if (bitmaps[0] == null) {
			bitmaps[0] = ScaledBitmapDecoder.decodeScaled(previewPath, 169, 286,
					view);
			if (bitmaps[0] == null) {
				// Remove a preview file that cannot be decoded
				try {
					// With the file gone, fileExists is false on the next bindPreview, so a theme
					// with a downloadUrl takes the download path instead.
					File file = new File(previewPath);
					file.delete();
				} catch (Exception e) {
				}

			}
		}
		return bitmaps[0];
	}

	/**
	 * bindPreview passes the theme name, the same key loadPreviewBitmap uses. A missing entry is
	 * created empty, so the result is non-null only after loadPreviewBitmap has filled that name's
	 * slot; with themes null it returns null.
	 */
	private synchronized Bitmap getPackageBitmap(String packageName) {
		Bitmap[] bitmaps = bitmapCache.get(packageName);

		if (bitmaps == null) {
			Context packageContext = null;

			if (themes != null) {
				try {
					packageContext = context.createPackageContext(packageName,
							Context.CONTEXT_IGNORE_SECURITY);
				} catch (PackageManager.NameNotFoundException e) {
					// An unknown package falls back to the adapter's own context, so the cache
					// entry is still created.
					packageContext = context;
				}
			} else {
				return null;
			}

			if (packageContext == null) {
				return null;
			}
			bitmaps = new Bitmap[1];
			bitmapCache.put(packageName, bitmaps);
		}

		return bitmaps[0];
	}

	public static boolean fileExists(String filePath) {

		return (filePath == null) ? false : new File(filePath).exists();
	}

	public static final String[] PREVIEW_FILE_NAMES = {
			"theme_preview1",
			"theme_preview",
			"preview", "preview1", "themepreview" };

	private final String concisePreviewName = "concise_theme_preview";
	private final String mdLightPreviewName = "md_light_theme_preview";
	private final String mdDarkPreviewName = "md_dark_theme_preview";

	/**
	 * Built with the no-argument constructor, the handler uses the looper of the thread that
	 * creates the adapter, so messages from loadIconAsync's worker threads are handled there.
	 */
	private Handler imageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				ThumbnailMessage thumbnail = (ThumbnailMessage) msg.obj;
				if (thumbnail != null) {
					final ImageView imageView = thumbnail.imageView;
					// Only apply if the view still shows the same item
					if (imageView != null
							&& imageView.getTag() != null) {
						// Tags in this mode are strings (a preview path or a theme name) compared
						// by value; a row rebound to another item has a different tag and the
						// drawable is dropped.
						if (imageView.getTag().equals(thumbnail.tag))
							imageView.setBackgroundDrawable(thumbnail.drawable);
					}

				}
				thumbnail.imageView = null;
				thumbnail.drawable = null;
			}
		}
	};

	private Bitmap drawableToBitmap(Drawable drawable) {
		// A drawable with no intrinsic size reports -1, which makes createBitmap throw;
		// scaleDrawable catches that and keeps the original.
		final int width = drawable.getIntrinsicWidth();
		final int height = drawable.getIntrinsicHeight();
		// Non-opaque drawables need ARGB_8888 to keep alpha; opaque ones use RGB_565, at half the
		// memory per pixel.
		final Bitmap bitmap = Bitmap.createBitmap(width, height,
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		final Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	private Drawable scaleDrawable(Drawable drawable, int width, int height) {
		try {
			int drawableWidth = drawable.getIntrinsicWidth();
			int drawableHeight = drawable.getIntrinsicHeight();

			// Only shrinks: if the target is larger in either dimension, the drawable is returned
			// unscaled. E.g. a 400x600 drawable for a 200x300 view is scaled by 0.5 on both axes;
			// for a 500x300 view it is kept as is.
			if (width > drawableWidth || height > drawableHeight) {
				return drawable;
			}

			Bitmap bitmap = drawableToBitmap(drawable);
			Matrix matrix = new Matrix();
			matrix.postScale((float) width / drawableWidth, (float) height
					/ drawableHeight);
			Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					drawableWidth, drawableHeight, matrix, true);
			return new BitmapDrawable(scaledBitmap);
		} catch (Exception e) {
			return drawable;
		}
	}

	private void bindPreview(final ImageView view, final ThemeItem theme,
			final int position) {

		try {

			// In check mode the tag and the load key are the same string: the preview path when
			// there is one, else the theme name.
			if (showChecks) {
				if (theme.name != null) {
					if (theme.previewPath != null) {
						view.setTag(theme.previewPath);
						loadIconAsync(theme.previewPath, view,
								theme.previewPath);
					} else {
						view.setTag(theme.name);
						loadIconAsync(theme.name, view, theme.name);
					}
				} else {
					view.setTag(theme.previewPath);
					loadIconAsync(theme.previewPath, view, theme.previewPath);
				}
			} else {
				// A preview task shows its result only while the row still shows this theme.
				view.setTag(theme);
				// A non-null bitmap means an earlier PreviewLoadTask already decoded this theme's
				// file.
				Bitmap bmp = getPackageBitmap(theme.name);
				if (bmp == null) {
					if (fileExists(theme.previewPath)) {
						startPreviewTask(view, theme, position);
					} else if (theme.downloadUrl != null) {
						// Clears the recycled row's old image while the download runs.
						view.setBackgroundResource(0);

						DownloadPreviewTask task = new DownloadPreviewTask();
						// setTarget reads the view's tag, so it must come after setTag above.
						task.setTarget(view);
						task.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,
								new String[] { theme.downloadUrl, theme.name });
					} else {
						view.setBackgroundResource(0);
					}
				} else {
					view.setBackgroundDrawable(new BitmapDrawable(bmp));
				}
			}

		} catch (OutOfMemoryError error) {
			// Both catches leave the row without a preview instead of letting the error escape
			// getView.
			DebugLog.log("setThemeViewBitmap" + "--OutOfMemoryError!!!");
			System.gc();
			view.setBackgroundResource(0);
		} catch (Exception error) {
			DebugLog.log("setThemeViewBitmap" + "--LocalOutOfMemoryError!!!");
			view.setBackgroundResource(0);
		}
	}

	private class ThumbnailMessage implements Serializable {

		public ImageView imageView;
		public Drawable drawable;
		public String iconName;
		public String tag;

	}

	private void loadIconAsync(final String iconName, final ImageView imageView,
			final String tag) {

		// Each call starts its own thread; nothing limits how many run at once.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					// iconName holds a preview path or a theme name, and is used as the name passed to
					// loadThemeIcon.
					Drawable d = loadThemeIcon(iconName);
					if (d != null) {

						Message msg = imageHandler.obtainMessage();
						ThumbnailMessage thumbnail = new ThumbnailMessage();

						// Scaling uses the view's measured size at the moment this thread runs.
						thumbnail.drawable = scaleDrawable(d,
								imageView.getMeasuredWidth(),
								imageView.getMeasuredHeight());
						thumbnail.imageView = imageView;
						thumbnail.iconName = iconName;
						thumbnail.tag = tag;
						msg.obj = thumbnail;
						// imageHandler applies the drawable on its own thread, and only if the
						// view's tag still equals tag.
						msg.sendToTarget();

					}
				} catch (Exception e) {

					e.printStackTrace();
				}

			}
		}).start();

	}

	private void startPreviewTask(ImageView view, ThemeItem theme,
			int position) {
		PreviewLoadTask task = new PreviewLoadTask();
		task.setTarget(view);
		task.setPosition(position);
		task.setTheme(theme);
		// The empty params array is ignored; the task reads its view, position and theme from the
		// setters, which must all be called before execution.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}

	public class PreviewLoadTask extends AsyncTask {

		private ImageView target;
		private int position;
		private ThemeItem theme;

		@Override
		protected Object doInBackground(Object[] params) {
			return loadBitmap((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			Bitmap bitmap = (Bitmap) result;
			showBitmap(bitmap);
		}

		protected void showBitmap(Bitmap bitmap) {
			// Identity check against the ThemeItem that bindPreview set as the tag; a row since
			// rebound to another theme keeps its new image.
			if (target.getTag() != theme) {
				return;
			}
			try {
				if (bitmap == null) {
					target.setBackgroundResource(0);
				} else {
					target.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}
			} catch (OutOfMemoryError err) {
				System.gc();
				target.setBackgroundResource(0);
			}
		}

		public void setTarget(ImageView target) {
			this.target = target;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public void setTheme(ThemeItem theme) {
			this.theme = theme;
		}

		protected Bitmap loadBitmap(String... params) {
			// Reloads by position from the adapter's list, so the cache key is the name of
			// whatever item is now at that position.
			return loadPreviewBitmap(position, theme.previewPath, target);
		}

	}

	public class DownloadPreviewTask extends AsyncTask {

		private ImageView target;
		private Object tag;

		@Override
		protected Object doInBackground(Object[] params) {
			return downloadPreview((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			Bitmap bitmap = (Bitmap) result;
			showBitmap(bitmap);
		}

		protected void showBitmap(Bitmap bitmap) {
			// The tag captured in setTarget must still be on the view; bindPreview sets a new
			// ThemeItem tag on each rebind.
			if (target != null && target.getTag() == tag) {
				target.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
		}

		public void setTarget(ImageView target) {
			this.target = target;
			this.tag = target.getTag();
		}

		protected Bitmap downloadPreview(String... params) {
			// params are the download URL and the theme name, in that order, as bindPreview passes
			// them.
			return ThemeConfigService.downloadThemeIcon(params[0], params[1]);
		}

	}

	/**
	 * Runs on a loadIconAsync worker thread. The names Concise, Material Light and Material Dark,
	 * when listed as built-in keys, map to bundled drawables looked up by resource name; any other
	 * name, or one whose drawable is missing, falls through to a file of that name under
	 * EmojiKeyboard/theme_icon on external storage. Returns null when neither yields an image.
	 */
	private Drawable loadThemeIcon(String themeName) {
		ArrayList<String> builtinThemes = new ArrayList<String>();
		for (BuiltinTheme theme : BuiltinTheme.THEMES) {
			builtinThemes.add(theme.themeKey);
		}

		for (String theme : builtinThemes) {
			if (themeName.equals(theme)) {
				if (themeName.equals("Concise")) {

					Resources res = context.getResources();
					int resId = res.getIdentifier(concisePreviewName,
							"drawable", context.getPackageName());
					if (resId > 0) {
						return res.getDrawable(resId);

					}
				} else if (themeName.equals("Material Light")) {
					Resources res = context.getResources();
					int resId = res.getIdentifier(mdLightPreviewName,
							"drawable", context.getPackageName());
					if (resId > 0) {
						return res.getDrawable(resId);
					}
				} else if (themeName.equals("Material Dark")) {
					Resources res = context.getResources();
					int resId = res.getIdentifier(mdDarkPreviewName,
							"drawable", context.getPackageName());
					if (resId > 0) {
						return res.getDrawable(resId);
					}

				}

			}
		}
		String themeIconFileName=   Environment.getExternalStorageDirectory().getAbsolutePath() + "/EmojiKeyboard/theme_icon/"+themeName;
		File iconFile=new File(themeIconFileName);	       
		if(iconFile.exists())
		{
			Bitmap bitmap=BitmapFactory.decodeFile(themeIconFileName);
			if (bitmap!=null)
			{
				return  new BitmapDrawable(bitmap);
			}
		}	
		return null;
	}
}
