/*
 * Loads a bitmap off the UI thread for an ImageView or for a view's background. The background
 * step expands short path prefixes and swaps an empty item slot for its placeholder. It then looks
 * for the file in the bundled assets, the local file cache, the CDN and finally the asset server,
 * and writes downloaded images to the cache. The decoded bitmap is mirrored or rotated,
 * recoloured, or given a gem overlay, with at most one of these applied. The UI-thread callbacks
 * show a loading image first and later set the result on the target if that target still exists.
 */
package unnamed;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.sfApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

public final class ImageLoadTask extends AsyncTask<String, String, Bitmap>
{
	public int displayMode = 0; // 0: ImageView, 1: mirrored, 2: inventory slot, 3: BackgroundDrawable
	/**
	 * Degrees passed to Matrix.preRotate; 0 means no rotation.
	 */
	public int rotation = 0;
	private int reserved = 0;
	/**
	 * Zero-based slot index. It is checked only in mode 2, where an index below 10 selects a
	 * placeholder image for an empty item.
	 */
	public int slotIndex = -1;
	/**
	 * Read only for downloaded event overlay and location images, to choose a decode sample size.
	 */
	public int targetSize = -1;
	private boolean showGemSocket = false;
	/**
	 * Column and row of a 27-pixel tile in the gem sheet. A column of -1 means only the empty
	 * socket is drawn.
	 */
	private int[] gemCoords = new int[] {-1, -1};
	String variant = "1"; // selects the placeholder image of slots 9 and 10
	private boolean isEmptySlot = false;
	private ColorMatrix colorMatrix = null;

	/**
	 * Weak references let the target view be collected while the task runs; onPostExecute then
	 * finds null and sets nothing.
	 */
	private WeakReference imageViewRef;
	private WeakReference viewRef;
	private static final AssetManager assets = sfApplication.assets;
	private static final String remoteUrl = sfApplication.assetUrl;
	private static final String cdnUrl = sfApplication.cdnBase;
	private ImageView.ScaleType savedScaleType;

	public ImageView getImageView()
	{
		// Throws NullPointerException if setImageView was never called.
		return (ImageView)imageViewRef.get();
	}

	public void setBackgroundTarget(View v)
	{
		// Switches to mode 3, so the result becomes the view's background and no loading image is
		// shown.
		viewRef = new WeakReference(v);
		displayMode = 3;
	}

	public void setImageView(ImageView v)
	{
		imageViewRef = new WeakReference(v);
	}

	public void setGems(boolean dummy, String enhancements)
	{
		try
		{
			showGemSocket = true;
			// The socket flag is set before parsing, so "1" or a non-number still draws a bare
			// socket. For example, "23" gives gemCoords {3, 1}.
			if(enhancements.equals("1")) return;
			int parsed = Integer.parseInt(enhancements);
			gemCoords = new int[] {parsed%10, parsed/10-1};
		}
		catch(Exception ex) {}
	}

	public void setColorMatrix(float[] matrixValues)
	{
		colorMatrix = new ColorMatrix();
		colorMatrix.set(matrixValues);
	}

	// Decode image in background.
	@Override protected Bitmap doInBackground(String[] params)
	{
		return loadBitmap(params);
	}

	private Bitmap loadBitmap(String... params)
	{
		// Triggers onProgressUpdate on the UI thread, which shows the loading image before any I/O
		// starts.
		publishProgress(new String[] {"ajax"});
		// Reset on every load, so only an empty-slot path found on this run marks the slot as
		// empty.
		isEmptySlot = false;
		// special initialization: hardcoded prefixes
		if(params[0].startsWith("monster/")) params[0] = "res/gfx/scr/fight/" + params[0];
		else if(params[0].startsWith("npc/")) params[0] = "res/gfx/" + params[0];
		else if(params[0].startsWith("locations/")) params[0] = "res/gfx/scr/quest/" + params[0];
		else if(params[0].startsWith("shops/") ||
						params[0].startsWith("fort/") ||
						params[0].startsWith("underworld/")) params[0] = "res/gfx/scr/" + params[0];

		// special chain: itm0-0.png (empty slot)
		if(params[0].equals("res/gfx/itm/itm0-0.png"))
		{
			// Outside mode 2, or for slot index 10 and above, an empty item returns null, and
			// onPostExecute then clears the image.
			if(displayMode == 2 && slotIndex < 10)
			{
				isEmptySlot = true;
				// Index 8 uses slot9_ with the variant, mapping "4" and "5" to "1". Index 9 with
				// variant "1" falls through to the generic branch and gets slot10.png. Other
				// indices get slot(index+1), so index 2 gives slot3.png.
				if(slotIndex == 8) params[0] = "res/gfx/scr/char/slot9_" + (variant.equals("4") || variant.equals("5") ? "1" : variant) + ".png";
				else if(slotIndex == 9 && !variant.equals("1"))
				{
					if(variant.equals("4")) params[0] = "res/gfx/scr/char/slot9_1.png";
					else if(variant.equals("5")) params[0] = "res/gfx/scr/char/battle_mage_fireball.png";
					else if(variant.equals("6")) params[0] = "res/gfx/scr/char/berserker_rage_attack.png";
					else params[0] = "res/gfx/scr/char/itm0-0.png";
				}
				else params[0] = "res/gfx/scr/char/slot" + (slotIndex + 1) + ".png";
			}
			else return null;
		}

		if(!isCancelled())
		{
			Matrix rotation = null;
			// mirrored
			if(displayMode == 1)
			{
				rotation = new Matrix();
				// Mirroring is a horizontal scale by -1; a rotation, if set, is pre-concatenated
				// onto the same matrix.
				rotation.preScale(-1, 1);
			}

			if(this.rotation != 0)
			{
				if(rotation == null) rotation = new Matrix();
				rotation.preRotate(this.rotation);
			}
			InputStream in = null;
			boolean remote = false;
			// assets.open throws for a missing file, which leaves in null and moves on to the
			// cache.
			try { in = assets.open(params[0]); } catch(Exception e) { }
			if(in == null)
			{
				if(isCancelled()) return null;
				// not in the assets: local cache first, then the servers
				if(sfApplication.storageAvailable)
				{
					int index = params[0].lastIndexOf("/");
					if(index >= 0)
					{
						// The cache repeats the asset path below filesDir: the directory part,
						// then the file name.
						File dir = new File(sfApplication.filesDir, params[0].substring(0, index));
						File file = new File(dir, params[0].substring(index));
						if(file.exists())
						{
							try { in = new FileInputStream(file); } catch(Exception e) { }
						}
					}
				}
				if(in == null)
				{
					// Example: "res/gfx/itm/itm1-2.png" is requested from the CDN as
					// "itm/itm1_2.png". The asset server fallback receives the full, unchanged
					// path.
					String partialUrl = params[0].replace("res/gfx/", "");
					partialUrl = partialUrl.replace("-", "_"); // map Android to CDN representation
					try { in = (InputStream)new URL(cdnUrl + partialUrl).getContent(); remote = true; } catch(Exception e) { }
				}
				if(in == null)
				{
					try { in = (InputStream)new URL(remoteUrl + params[0]).getContent(); remote = true; } catch(Exception e) {}
				}
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inInputShareable = true;
			if(in != null)
			{
				Bitmap decode;
				try
				{
					// downsampling for known-large pictures
					if(remote && targetSize >= 0 && (params[0].contains("event_ovl_") || params[0].contains("/locations/")) && 800 > targetSize)
					{
						options.inSampleSize = 800/targetSize;
					}
					// Any decode failure, including OutOfMemoryError, returns null; the finally
					// block closes the stream in every case.
					decode = BitmapFactory.decodeStream(in, null, options);
				}
				catch(OutOfMemoryError ignore) { return null; }
				catch(Exception ignore) { return null; }
				finally { try { in.close(); } catch(Exception e) { } }
				if(!isCancelled() && decode != null)
				{
					// store downloaded images in the local cache
					if(remote && sfApplication.storageAvailable && sfApplication.storageWritable)
					{
						try
						{
							int index = params[0].lastIndexOf("/");
							if(index >= 0)
							{
								File dir = new File(sfApplication.filesDir, params[0].substring(0, index));
								dir.mkdirs();
								File file = new File(dir, params[0].substring(index));
								OutputStream out = new FileOutputStream(file);
								try
								{
									decode.compress(params[0].endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
									out.flush();
								}
								finally
								{
									out.close();
								}
							}
						}
						catch(Exception ex)
						{
							Log.e("SF", "couldnt write output image! " + ex.getMessage());
						}
					}
					// Only one transform applies. Mirroring or rotation takes priority over the
					// colour matrix, and the colour matrix over the gem overlay.
					if(rotation != null)
					{
						return Bitmap.createBitmap(decode, 0, 0, decode.getWidth(), decode.getHeight(), rotation, true);
					}
					else if(colorMatrix != null)
					{
						// The source is redrawn into a new ARGB_8888 bitmap through the colour
						// filter and then recycled; the matrix alone decides the resulting
						// colours.
						Bitmap bmpGrayscale = Bitmap.createBitmap(decode.getWidth(), decode.getHeight(), Bitmap.Config.ARGB_8888);
						Canvas c = new Canvas(bmpGrayscale);
						Paint paint = new Paint();
						paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
						c.drawBitmap(decode, 0f, 0f, paint);
						decode.recycle();
						return bmpGrayscale;
					}
					else if(showGemSocket)
					{
						try
						{
							InputStream in2 = assets.open("res/gfx/itm/ovl_gem_socket.png");
							if(in2 != null)
							{
								Bitmap gemSocket;
								try { gemSocket = BitmapFactory.decodeStream(in2, null, options); }
								finally { in2.close(); }
								// decode image into canvas
								int width = decode.getWidth();
								int height = decode.getHeight();
								Bitmap output = Bitmap.createBitmap(width, height, decode.getConfig());
								Canvas canvas = new Canvas(output);
								canvas.drawBitmap(decode, new Matrix(), null);
								// The socket is drawn at width-28, height-28. The gem tile is cut
								// from the sheet at column*27, row*27 and placed at width-29,
								// height-29. Gem {3, 1} takes the source rectangle
								// (81,27)-(108,54). Any exception here falls through and returns
								// the plain bitmap.
								canvas.drawBitmap(gemSocket, width - 28, height - 28, null);
								if(gemCoords[0] != -1)
								{
									in2 = assets.open("res/gfx/itm/ovl_gems.png");
									if(in2 != null)
									{
										try { gemSocket = BitmapFactory.decodeStream(in2, null, options); }
										finally { in2.close(); }
										canvas.drawBitmap(gemSocket, new Rect(gemCoords[0]*27, gemCoords[1]*27, (gemCoords[0]+1)*27, (gemCoords[1]+1)*27), new Rect(width-29, height-29, width-29+27, height-29+27), null);
									}
								}
								return output;
							}
						}
						catch(Exception e) { }
					}
					return decode;
				}
			}
		}
		return null;
	}

	@Override protected void onCancelled()
	{
	}

	@Override protected void onCancelled(Bitmap resultBitmap)
	{
		Bitmap bitmap = resultBitmap;
		// A bitmap finished after cancellation is never shown, so it is recycled here.
		if(bitmap != null) bitmap.recycle();
	}

	@Override protected void onPostExecute(Bitmap resultBitmap)
	{
		// Actions to be done after image is loaded. This method runs in UI thread.
		Bitmap bitmap = resultBitmap;

		if(bitmap != null)
		{
			if(displayMode == 3) // BackgroundDrawable
			{
				if(viewRef != null)
				{
					View view = (View)viewRef.get();
					if(view != null)
					{
						view.setBackgroundDrawable(new BitmapDrawable(sfApplication.resources, bitmap));
					}
				}
			}
			else if(imageViewRef != null)
			{
				ImageView imageView = (ImageView)imageViewRef.get();
				if(imageView != null)
				{
					// Restores the scale type saved in onProgressUpdate, because the loading image
					// forced CENTER_INSIDE.
					if(this.savedScaleType != null) imageView.setScaleType(savedScaleType);
					imageView.setImageBitmap(bitmap);
					// The item_empty tag is true only when mode 2 showed an empty-slot
					// placeholder.
					if(displayMode == 2 && isEmptySlot) imageView.setTag(R.id.item_empty, Boolean.valueOf(true));
					else imageView.setTag(R.id.item_empty, Boolean.valueOf(false));
				}
			}
		}
		else if(imageViewRef != null)
		{
			ImageView imageView = (ImageView)imageViewRef.get();
			if(imageView != null)
			{
				// When the load fails, the image is cleared and tagged as empty. Mode 3 targets
				// are reached only through viewRef and keep their existing background.
				if(displayMode != 3) imageView.setImageResource(0);
				try { imageView.setTag(R.id.item_empty, Boolean.valueOf(true)); } catch(Exception ex) {}
			}
		}
	}

	@Override protected void onProgressUpdate(String[] result)
	{
		// Mode 3 targets get no loading image, so any placeholder background set by the caller
		// stays until the result arrives.
		if(displayMode != 3 && imageViewRef != null)
		{
			ImageView imageView = (ImageView) imageViewRef.get();
			if(imageView != null)
			{
				// remember the scale type to restore it with the loaded image
				savedScaleType = imageView.getScaleType();
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageView.setImageResource(R.drawable.ajax_loading0);
			}
		}
	}
}
