/*
 * Sets a given drawable as the background of the window obtained through zze.a from the owner's
 * overlay field. It is a Runnable, so the change can be queued and run later.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.internal.overlay.zze;

final class AdWindowBackgroundRunnable implements Runnable {
    private OverlayImageUpdater owner;
    private Drawable background;

    AdWindowBackgroundRunnable(OverlayImageUpdater owner, Drawable background) {
	this.owner = owner;
	this.background = background;
    }

    @Override
    public final void run() {
	zze.a(this.owner.overlay).getWindow()
		.setBackgroundDrawable(this.background);
    }
}
