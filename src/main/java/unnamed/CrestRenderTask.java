/*
 * Builds a crest image on a background thread from layered tiles described by spec. The first
 * execute parameter picks the mode. With "onePiece", every layer is composed onto one 240x240
 * canvas, scaled by screen density, cached as a PNG named by spec.toCode() and shown in child 0 of
 * the target view. With any other value, each layer is published separately and onProgressUpdate
 * places the layers in successive children. Each tile is looked up in the app assets, then in the
 * files directory, then fetched from cdnBase, and fetched tiles are written to the files
 * directory. spec and setTargetView must be set before execute.
 */
package unnamed;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralletro.shakesfidgetclassic.sfApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

public final class CrestRenderTask extends AsyncTask {
    /**
     * A cleared reference makes both UI callbacks do nothing, so a finished task never touches a
     * view that has been collected.
     */
    private WeakReference viewRef;
    /**
     * Holds the finished crest from the worker thread until onPostExecute; it stays null in
     * layer-by-layer mode, so nothing is set there.
     */
    private Bitmap result;
    private final AssetManager assets;
    public CrestGenerator spec;
    /**
     * Index of the next child ImageView to receive a published layer; it advances only while the
     * target view is still reachable.
     */
    private int progress;
    private ColorMatrix filter;

    public CrestRenderTask(){
        this.assets = sfApplication.assets;
        this.progress = 0;
        this.filter = null;
    }

    private String renderBitmap(String... params) {
        InputStream image = null;

        // A cached crest is reused only in one-piece mode, and the file name comes from
        // spec.toCode(), so a different spec misses the cache.
        if (params[0].equals("onePiece")) {
            if (sfApplication.storageAvailable) {
                File test = new File(sfApplication.filesDir, "rendered/crests/");
                File testi = new File(test, spec.toCode() + ".png");
                if (testi.exists()) {
                    try {
                        InputStream ins = new FileInputStream(testi);
                        image = ins;
                    } catch (Exception me) {
                        image = null;
                    }
                } else {
                    image = null;
                }
                if (image != null) {
                    Bitmap ret = null;
                    try {
                        ret = BitmapFactory.decodeStream(image);
                        // A cached crest is rescaled to the density-scaled crest size; a failed
                        // decode or out-of-memory falls through to rendering the layers.
                        ret = Bitmap.createScaledBitmap(ret,
                                Math.round(240 * sfApplication.displayMetrics.density),
                                Math.round(240 * sfApplication.displayMetrics.density), true);
                    } catch (OutOfMemoryError oome) {
                        ret = null;
                    } catch (Exception e) {
                        ret = null;
                    }
                    try {
                        image.close();
                    } catch (Exception e) {
                    }
                    image = null;

                    if (ret != null) {
                        this.result = ret;
                        return "saved";
                    }
                }
            }
        }

        // Layers are always composed at 240x240 and scaled to screen density only at the end.
        Bitmap crest = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(crest);

        boolean isExt;
        // Runs partCount + 1 layers, indices 0 through partCount inclusive; with partCount 8 that
        // is nine tiles.
        for(int i = 0; i < this.spec.partCount + 1; ++i) {
            isExt = false;

            // Layer 7 is tinted with color matrix 3 and layer 3 with matrix 2. filter is reset to
            // null for every other layer, so a tint never carries over to the next layer.
            if(i == 7) {
                this.filter = new ColorMatrix();
                this.filter.set(this.spec.getColorMatrix(3));
            } else if(i == 3) {
                this.filter = new ColorMatrix();
                this.filter.set(this.spec.getColorMatrix(2));
            } else {
                this.filter = null;
            }


            String path = this.spec.getTilePath(i);
            try {
                image = this.assets.open(path);
            } catch(Exception ioe) {
                if (sfApplication.storageAvailable) {
                    // Splits the tile path at its last slash into a directory and a file name
                    // under filesDir; a path without a slash is not looked up locally.
                    int index = path.lastIndexOf("/");
                    if (index >= 0) {
                        File test = new File(sfApplication.filesDir, path.substring(0, index));
                        File testi = new File(test, path.substring(index));
                        if (testi.exists()) {
                            try {
                                InputStream ins = new FileInputStream(testi);
                                image = ins;
                            } catch (Exception me) {
                                image = null;
                            }
                        }
                    }
                }
            }

            // Only a network fetch sets isExt, so tiles that came from assets or local files are
            // not written back.
            if(image == null) {
                try {
                    URL e = new URL(sfApplication.cdnBase + path);
                    InputStream res = (InputStream)e.getContent();
                    image = res;
                    isExt = true;
                } catch(Exception ioe) {
                    Log.e("SF", "image finally not found, giving up on: " + sfApplication.cdnBase + path);
                }
            }

            if(image != null) {
                Bitmap ret = null;
                try {
                    // Every tile is scaled to 240x240. A null decode makes this call throw, and
                    // the catch below skips the layer.
                    ret = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(image), 240, 240, true);

                    // save downloaded image to local storage if enabled
                    if (isExt && sfApplication.storageAvailable) {
                        if (sfApplication.storageWritable) {
                            try {
                                int index = path.lastIndexOf("/");
                                if (index >= 0) {
                                    File test = new File(sfApplication.filesDir, path.substring(0, index));
                                    test.mkdirs();
                                    File testi = new File(test, path.substring(index));

                                    OutputStream fOut = new FileOutputStream(testi);
                                    try {
                                        // The stored format follows the path extension: PNG for
                                        // .png, otherwise JPEG at quality 100.
                                        ret.compress(path.endsWith(".png")?Bitmap.CompressFormat.PNG:Bitmap.CompressFormat.JPEG, 100, fOut);
                                        fOut.flush();
                                    } finally {
                                        fOut.close();
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("SF", "couldnt write output image! " + e.getMessage());
                            }
                        }
                    }

                    // draw the layer into the crest, or publish it to the main thread (for correct display during creation)
                    if (params[0].equals("onePiece")) {
                        if (this.filter != null) {
                            Paint paint = new Paint();
                            paint.setColorFilter(new ColorMatrixColorFilter(this.filter));
                            canvas.drawBitmap(ret, 0, 0, paint);
                        } else {
                            canvas.drawBitmap(ret, 0, 0, null);
                        }
                    } else if (this.filter != null) {
                        // Layer mode draws the tint into a fresh copy because the published bitmap
                        // goes straight to an ImageView; the untinted source is then recycled.
                        Bitmap bmp = Bitmap.createBitmap(ret.getWidth(), ret.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canv = new Canvas(bmp);
                        Paint paint = new Paint();
                        paint.setColorFilter(new ColorMatrixColorFilter(this.filter));
                        canv.drawBitmap(ret, 0, 0, paint);
                        this.publishProgress(new Bitmap[]{bmp});
                        ret.recycle();
                        ret = null;
                    } else {
                        // Untinted layers are published as they are and not recycled, since the
                        // view now displays them.
                        this.publishProgress(new Bitmap[]{ret});
                    }
                } catch(OutOfMemoryError oome) {
                    // skip this layer
                } catch(Exception e) {
                    // skip this layer
                } finally {
                    try {
                        image.close();
                    } catch (Exception e) {
                    }
                }

                // In one-piece mode the layer has already been drawn into the canvas, so its
                // bitmap is released; in layer mode the bitmap stays with the view.
                if (params[0].equals("onePiece") && ret != null) {
                    ret.recycle();
                }
                image = null;
            }
        }

        if (params[0].equals("onePiece")) {
            try {
                // Scales by density; for example, 240 at density 2.0 gives 480x480. If scaling
                // fails, the unscaled crest is kept.
                crest = Bitmap.createScaledBitmap(crest,
                        Math.round(crest.getWidth() * sfApplication.displayMetrics.density),
                        Math.round(crest.getWidth() * sfApplication.displayMetrics.density), true);
            } catch(OutOfMemoryError oome) {
            } catch(Exception e) {
            }
            this.result = crest;

            // save rendered crest to local storage if enabled
            if (sfApplication.storageAvailable) {
                // The saved file holds the density-scaled crest, which matches the size the cache
                // path above scales to on load.
                if (sfApplication.storageWritable) {
                    try {
                        File test = new File(sfApplication.filesDir, "rendered/crests/");
                        test.mkdirs();
                        File testi = new File(test, spec.toCode() + ".png");

                        OutputStream fOut = new FileOutputStream(testi);
                        try {
                            crest.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                            fOut.flush();
                        } finally {
                            fOut.close();
                        }
                    } catch (Exception e) {
                        Log.e("SF", "couldnt write output image! " + e.getMessage());
                    }
                }
            }
        }
        return "new";
    }

    public final void setTargetView(ViewGroup targetView) {
        this.viewRef = new WeakReference(targetView);
    }

    /**
     * Parameters must be Strings; the mode string in element 0 is read several times during
     * rendering.
     */
    protected Object doInBackground(Object[] objects) {
        return this.renderBitmap((String[])objects);
    }

    /**
     * Ignores the returned "saved" or "new" string. It shows result only if one was produced and
     * the view still exists, then drops the reference.
     */
    protected void onPostExecute(Object result) {
        if(this.result != null && this.viewRef != null) {
            ViewGroup view = (ViewGroup)this.viewRef.get();
            if(view != null) {
                ((ImageView)view.getChildAt(0)).setImageBitmap(this.result);
            }
        }

        this.result = null;
    }

    /**
     * Each published layer fills the next child in order, so the target view needs at least as
     * many ImageView children as there are layers that load.
     */
    protected void onProgressUpdate(Object[] progressImages) {
        Bitmap[] bmps = (Bitmap[])progressImages;
        if(this.viewRef != null) {
            ViewGroup view = (ViewGroup)this.viewRef.get();
            if(view != null) {
                ((ImageView)view.getChildAt(this.progress)).setImageBitmap(bmps[0]);
                ++this.progress;
            }
        }

    }
}
