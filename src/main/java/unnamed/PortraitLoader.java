/*
 * Builds a character portrait bitmap on a background thread and sets it on a weakly held
 * ImageView. load, loadInto and setPartsAndTarget choose the inputs and the target, while setParts
 * changes only the arrays. execute takes two Integers: a first value of 0 lets a useCache task
 * reuse and refill sfApplication.cachedBitmap, and a second value of 1 mirrors the result. The
 * portrait is a special image when the tenth equipped id is negative. Otherwise it is a stack of
 * 150x150 layers named from race, gender and part ids, each read from assets, filesDir or
 * assetUrl, then scaled by density.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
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

public final class PortraitLoader extends AsyncTask<Integer, Void, String> {
    /**
     * Held weakly so the view can be collected while the task runs; a null or cleared reference
     * means no image is set.
     */
    private WeakReference imageRef;
    /**
     * One id per layer; index i is drawn as layer i+1 in the switch, and a negative value at index
     * 9 selects a special portrait instead.
     */
    private String[] equippedIds;
    /**
     * Index offset+1 selects the race from sfApplication.raceNames, and index offset+2 equal to
     * "2" picks the female file names.
     */
    private String[] partIds;
    /**
     * Set only by loadInto; it lets the shared cachedBitmap be used when the first execute
     * argument is 0.
     */
    private boolean useCache = false;
    /**
     * Shifts the race and gender lookups; setPartsAndTarget sets it to 1, so those arrays carry
     * race and gender at indexes 2 and 3.
     */
    private int offset = 0;
    private Bitmap bitmap;

    /**
     * Needs at least two arguments; args[1] equal to 1 mirrors the portrait, and args[0] equal to
     * 0 ties the result to the shared cache.
     */
    private String buildPortrait(Integer... args) {
        Bitmap canvas;
        Canvas drawCanvas;
        Matrix transform = null;
        if (args[1].equals(1)) {
            transform = new Matrix();
            transform.preScale(-1.0f, 1.0f);
        }
        // On a cache hit the shared bitmap is used as it is, with no layers rebuilt; mirroring
        // below still applies.
        if (args[0].equals(0) && useCache && sfApplication.cachedBitmap != null) {
            canvas = sfApplication.cachedBitmap;
        } else if (this.equippedIds.length > 9 && Integer.parseInt(this.equippedIds[9]) < 0) {
            canvas = null;
            try {
                InputStream in = sfApplication.assets.open("portraits/special/special" + this.equippedIds[9].replace("-", "") + ".png");
                if (in != null) {
                    try {
                        canvas = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(in), Math.round(150.0f * sfApplication.displayMetrics.density), Math.round(150.0f * sfApplication.displayMetrics.density), true);
                    } finally {
                        in.close();
                    }
                }
            } catch (OutOfMemoryError oom) {

            } catch (Exception e) {

            }
            if (canvas == null) {
                canvas = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
            }
        } else {
            canvas = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
            drawCanvas = new Canvas(canvas);
            String gender = "";
            // Gender stays empty for any value other than "2", which switches file names to the
            // female set.
            if (partIds[this.offset + 2].equals("2")) {
                gender = "female";
            }
            String raceName = sfApplication.raceNames[Integer.parseInt(partIds[this.offset + 1])];
            InputStream layerStream = null;
            int i = 0;
            while (i < equippedIds.length) {
                String suffixVariant;
                String layerCategory;
                int itemId;
                boolean hasWebStream;
                String assetPath;
                String assetDirAndName;
                File assetDirectory;
                File layerFile;

                if (equippedIds[i] != null) {
                    int itemCode;
                    // For example, 205 becomes code 5 with variant 2, so the suffix is "_2_"; 200
                    // gives code 100 with variant 1, and 100 gives code 100 with no suffix.
                    itemId = Integer.parseInt(equippedIds[i]);
                    layerCategory = "";
                    itemCode = itemId;
                    itemId = 0;
                    // Every full hundred selects an alternative variant of the layer
                    while (itemCode > 100) {
                        itemId++;
                        itemCode -= 100;
                    }

                    if (itemId > 0) {
                        suffixVariant = "_" + itemId + "_";
                    } else {
                        suffixVariant = "";
                    }

                    // Layers with index 10 or more match no case, so their category stays empty
                    // and no file is loaded for them.
                    switch (i + 1) {
                        case -2: {
                            layerCategory = "tattoo";
                            break;
                        }
                        case 1: {
                            layerCategory = "mund";
                            break;
                        }
                        case 2: {
                            layerCategory = "haare" + suffixVariant;
                            break;
                        }
                        case 3: {
                            layerCategory = "brauen" + suffixVariant;
                            break;
                        }
                        case 4: {
                            layerCategory = "augen";
                            break;
                        }
                        case 5: {
                            layerCategory = "bart" + suffixVariant;
                            break;
                        }
                        case 6: {
                            layerCategory = "nase";
                            break;
                        }
                        case 7: {
                            layerCategory = "ohren";
                            break;
                        }
                        case 8: {
                            layerCategory = "special";
                            break;
                        }
                        case 9: {
                            layerCategory = "special2" + suffixVariant;
                            break;
                        }
                    }


                    // Suppresses special2 for races other than demon, bart for female portraits
                    // and haare for demons. The comparisons are exact, so a category with a suffix
                    // such as "haare_1_" is not suppressed.
                    if (!raceName.equals("demon")) {
                        if (layerCategory.equals("special2")) {
                            layerCategory = "";
                        }
                    }
                    if (!gender.equals("")) {
                        if (layerCategory.equals("bart")) {
                            layerCategory = "";
                        }
                    }
                    if (raceName.equals("demon")) {
                        if (layerCategory.equals("haare")) {
                            layerCategory = "";
                        }
                    }
                    if (!layerCategory.equals("")) {
                        hasWebStream = false;
                        // For example, a male portrait of race R with layer augen and code 4 gives
                        // R_augen4.png, looked up in res/gfx/char/R%20m/; the %20 is kept as
                        // written in the local directory name too.
                        assetPath = raceName + "_" + (gender.equals("") ? "" : gender + "_") + layerCategory + itemCode + ".png";
                        assetDirAndName = "res/gfx/char/" + raceName + (gender.equals("") ? "%20m" : "%20f") + "/";
                        try {
                            // Each layer is looked up in the bundled char_faces assets first, then
                            // in the filesDir copy, then on the server.
                            layerStream = sfApplication.assets.open("char_faces/" + assetPath);
                        } catch (Exception e) {
                            Log.i("SF", "Asset not found: " + "char_faces/" + assetPath + " " +  e.getMessage());
                            if (sfApplication.storageAvailable) {
                                assetDirectory = new File(sfApplication.filesDir, assetDirAndName);
                                layerFile = new File(assetDirectory, assetPath);
                                if (layerFile.exists()) {
                                    try {
                                        layerStream = new FileInputStream(layerFile);
                                    } catch (Exception ex) {
                                        // Ignore
                                    }
                                }
                            }
                        }
                        // Only a server fetch sets hasWebStream, which later decides whether the
                        // layer is saved.
                        if (layerStream == null) {
                            try {
                                String url = sfApplication.assetUrl + assetDirAndName + assetPath;
                                layerStream = (InputStream) new URL(url).getContent();
                                hasWebStream = true;
                            } catch (Exception e) {
                                Log.e("SF", "image finally not found, giving up on: " + sfApplication.assetUrl + assetDirAndName + assetPath);
                            }
                        }
                        if (layerStream != null) {
                            Bitmap mirrorSource = null;
                            try {
                                // Layers are drawn in index order with no paint, so later layers
                                // cover earlier ones; a layer that fails to decode is skipped.
                                mirrorSource = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(layerStream), 150, 150, true);
                                drawCanvas.drawBitmap(mirrorSource, 0.0f, 0.0f, null);
                            } catch (OutOfMemoryError ex) {

                            } catch (Exception ex) {

                            } finally {
                                try {
                                    layerStream.close();
                                } catch (Exception ex) {
                                }
                            }
                            layerStream = null;
                            // Only decoded server layers are saved, at 150x150, under the same
                            // relative path the server uses.
                            if (hasWebStream && sfApplication.storageAvailable && sfApplication.storageWritable && mirrorSource != null) {
                                try {
                                    File assetRoot = new File(sfApplication.filesDir, assetDirAndName);
                                    assetRoot.mkdirs();
                                    layerFile = new File(assetRoot, assetPath);
                                    OutputStream fileOut = new FileOutputStream(layerFile);
                                    try {
                                        mirrorSource.compress(Bitmap.CompressFormat.PNG, 100, fileOut);
                                        fileOut.flush();
                                    } finally {
                                        fileOut.close();
                                    }
                                } catch (Exception e) {
                                    Log.e("SF", "couldnt write output image! " + e.getMessage());
                                }
                            }
                        }
                    }
                }
                i++;
            }
            try {
                // Only newly built portraits are scaled here; at density 1.5 the canvas becomes
                // 225x225.
                canvas = Bitmap.createScaledBitmap(
                        canvas,
                        Math.round(canvas.getWidth() * sfApplication.displayMetrics.density),
                        Math.round(canvas.getWidth() * sfApplication.displayMetrics.density),
                        true);
            } catch (OutOfMemoryError ex) {
            } catch (Exception ex) {

            }
        }

        // The cache keeps the unmirrored bitmap, so a later cache hit can still be drawn either
        // way.
        if (args[0].equals(0) && useCache) {
            sfApplication.cachedBitmap = canvas;
        }
        if (transform != null) {
            // Mirroring makes a copy; if that runs out of memory, this.bitmap stays null and
            // onPostExecute sets nothing.
            try {
                this.bitmap = Bitmap.createBitmap(
                        canvas,
                        0, 0, canvas.getWidth(), canvas.getHeight(),
                        transform, false);
            } catch (OutOfMemoryError ex) {

            }
        } else {
            this.bitmap = canvas;
        }
        return "new";
    }

    /**
     * Takes faceParts and categoryCodes from the global game state with the cache turned off.
     */
    public final void load(ImageView imageView) {
        loadInto(false, imageView);
    }

    /**
     * b turns the shared cache on or off; the arrays are read from sfApplication.gameState at the
     * time of the call, and offset is left as it is.
     */
    public final void loadInto(boolean b, ImageView imageView) {
        this.useCache = b;
        this.equippedIds = sfApplication.gameState.faceParts;
        this.partIds = sfApplication.gameState.categoryCodes;
        this.imageRef = new WeakReference(imageView);
    }

    /**
     * Replaces only the arrays; the target view and offset are left as they are.
     */
    public final void setParts(String[] parts, String[] equipped) {
        this.partIds = parts;
        this.equippedIds = equipped;
    }

    /**
     * With offset 1, race and gender are read from parts[2] and parts[3].
     */
    public final void setPartsAndTarget(String[] parts, String[] equipped, ImageView imageView) {
        this.partIds = parts;
        this.equippedIds = equipped;
        this.offset = 1;
        this.imageRef = new WeakReference(imageView);
    }

    protected final String doInBackground(Integer... objArr) {
        return buildPortrait(objArr);
    }

    /**
     * Runs on the UI thread and sets the image only when a bitmap was built and the view is still
     * referenced.
     */
    protected final void onPostExecute(String obj) {
        if (!(this.bitmap == null || this.imageRef == null)) {
            ImageView imageView = (ImageView) this.imageRef.get();
            if (imageView != null) {
                imageView.setImageBitmap(this.bitmap);
            }
        }
        this.bitmap = null;
    }
}
