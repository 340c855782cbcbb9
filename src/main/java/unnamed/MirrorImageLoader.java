/*
 * Composites a 150x150 image from numbered mirror layers on a background thread and puts it into a
 * weakly held ImageView. Callers set mirrorFlags and imageRef before executing the task. Each
 * flagged layer is looked up in app assets, then in filesDir, then fetched from assetUrl, and
 * fetched layers are saved to filesDir. The merged bitmap is scaled by display density and set in
 * onPostExecute if the view still exists.
 */
package unnamed;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.ralletro.shakesfidgetclassic.sfApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

public final class MirrorImageLoader extends AsyncTask {
    /**
     * Held weakly so a pending task does not keep the view alive; onPostExecute skips a null or
     * collected reference.
     */
    public WeakReference imageRef;
    /**
     * Must be set before execute; a true entry at index i draws mirror(i+1).png, so index 0 draws
     * mirror1.png.
     */
    public boolean[] mirrorFlags;
    /**
     * Written on the background thread, then read and cleared in onPostExecute.
     */
    private Bitmap bitmap;
    private final AssetManager assets = sfApplication.assets;


    private String renderMirrors() {
        this.bitmap = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        Canvas mergeCanvas = new Canvas(this.bitmap);
        Paint mergePaint = new Paint();
        // An alpha of 100 out of 255 draws each layer translucent, so overlapping layers blend
        // together.
        mergePaint.setAlpha(100);
        // Reset to null after each layer, so a stream from one file is never reused for the next.
        InputStream assetStream = null;

        for (int i = 0; i < this.mirrorFlags.length; i++) {
            if (this.mirrorFlags[i]) {
                boolean hasWebStream = false;
                String fileName = "mirror" + (i + 1) + ".png";
                try {
                    // Bundled assets are tried first; a missing asset falls through to the copy in
                    // filesDir.
                    assetStream = this.assets.open("res/gfx/scr/char/mirror/" + fileName);
                } catch (Exception e) {
                    if (sfApplication.storageAvailable) {
                        File file = new File(new File(sfApplication.filesDir, "res/gfx/scr/char/mirror/"), fileName);
                        if (file.exists()) {
                            try {
                                assetStream = new FileInputStream(file);
                            } catch (Exception ex) {

                            }
                        }
                    }
                }

                // When neither the asset nor a local file gave a stream, the layer is fetched from
                // the server and marked so that it gets saved.
                if (assetStream == null) {
                    try {
                        String url = sfApplication.assetUrl + "res/gfx/scr/char/mirror/" + fileName;
                        assetStream = (InputStream) new URL(url).getContent();
                        hasWebStream = true;
                        Log.i("SF", "image fetched from server: " + sfApplication.assetUrl + "res/gfx/scr/char/mirror/" + fileName);
                    } catch (Exception e) {
                        Log.e("SF", "image finally not found, giving up on: " + sfApplication.assetUrl + "res/gfx/scr/char/mirror/" + fileName);
                    }
                }

                if (assetStream != null) {
                    Bitmap decodedBitmap = null;
                    try {
                        // A failure to decode or scale, including running out of memory, skips the
                        // layer; the stream is closed either way.
                        decodedBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(assetStream), 150, 150, true);
                        mergeCanvas.drawBitmap(decodedBitmap, 0.0f, 0.0f, mergePaint);
                    } catch (OutOfMemoryError ex) {
                        // Ignore
                    } catch (Exception ex) {
                        // Ignore
                    } finally {
                        try {
                            assetStream.close();
                        } catch (Exception ex) {
                            // Ignore
                        }
                    }

                    assetStream = null;
                    // Only server-fetched layers that decoded are written, as PNG at 150x150, so
                    // the next load finds them in filesDir.
                    if (hasWebStream && sfApplication.storageAvailable && sfApplication.storageWritable && decodedBitmap != null) {
                        try {
                            File cacheDir = new File(sfApplication.filesDir, "res/gfx/scr/char/mirror/");
                            cacheDir.mkdirs();
                            File cacheFile = new File(cacheDir, fileName);
                            OutputStream fileStream = new FileOutputStream(cacheFile);
                            try {
                                decodedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileStream);
                                fileStream.flush();
                            } finally {
                                fileStream.close();
                            }
                            assetStream = null;
                        } catch (Exception cacheEx) {
                            Log.e("SF", "couldnt write output image! " + cacheEx.getMessage());
                        }
                    }
                }
            }
        }

        try {
            // At density 2.0 the 150-pixel canvas becomes 300x300; if scaling fails, the unscaled
            // bitmap is kept.
            this.bitmap = Bitmap.createScaledBitmap(
                    this.bitmap,
                    Math.round(this.bitmap.getWidth() * sfApplication.displayMetrics.density),
                    Math.round(this.bitmap.getWidth() * sfApplication.displayMetrics.density),
                    true);
        } catch (OutOfMemoryError ex) {

        } catch (Exception ex) {

        }
        // The result reaches the view through the bitmap field.
        return "new";
    }

    protected final Object doInBackground(Object[] params) {
        return renderMirrors();
    }

    protected final void onPostExecute(Object result) {
        if (this.bitmap != null && this.imageRef != null) {
            ImageView imageView = (ImageView) this.imageRef.get();
            if (imageView != null) {
                imageView.setImageBitmap(this.bitmap);
            }
        }
        // Clearing the field drops this task's reference once the bitmap has been handed to the
        // view.
        this.bitmap = null;
    }
}
