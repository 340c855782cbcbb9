/*
 * Stand-in for the SDK's service registry (Google Mobile Ads SDK internals under the app's package, an ad service: not
 * rebuilt). Only the members the app's ad overlay classes call; nothing in the app starts them.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

public final class AdsServices
{
	/** opens an ad's click target; there is no ad network here, so nothing opens */
	public static final class Launcher
	{
		public void launch(Context context, Object target, Object listener)
		{
		}
	}

	/** the pictures the overlays show, by key */
	public static final class BitmapStore
	{
		public final Map<Object, Bitmap> bitmaps = new HashMap<Object, Bitmap>();
	}

	public static final class ImageUtils
	{
		/** the bitmap as a drawable for the activity's window, at the given transparency (1 = opaque) */
		public Drawable createDrawable(Activity activity, Bitmap bitmap, boolean asIs, float alpha)
		{
			BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), bitmap);
			if (!asIs) drawable.setAlpha((int) (255 * alpha));
			return drawable;
		}
	}

	/** the SDK's settings: each key's default */
	public static final class ConfigStore
	{
		public Object getValue(ConfigKeys key)
		{
			return key.defaultValue;
		}
	}

	private static final Launcher launcher = new Launcher();
	private static final BitmapStore bitmapStore = new BitmapStore();
	private static final ImageUtils imageUtils = new ImageUtils();
	private static final ConfigStore configStore = new ConfigStore();

	public static Launcher getLauncher()
	{
		return launcher;
	}

	public static Object getUtils()
	{
		return imageUtils;
	}

	public static BitmapStore getBitmapStore()
	{
		return bitmapStore;
	}

	public static ImageUtils getImageUtils()
	{
		return imageUtils;
	}

	public static ConfigStore getConfigStore()
	{
		return configStore;
	}
}
