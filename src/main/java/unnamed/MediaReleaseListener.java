/*
 * Completion listener that releases the finished player, skipping null and ignoring any exception
 * from release.
 */
package unnamed;

import android.media.MediaPlayer;

import com.ralletro.shakesfidgetclassic.sfApplication;

/* helper class for mp sound file releasing */

public final class MediaReleaseListener implements MediaPlayer.OnCompletionListener {
	/**
	 * The application argument is not stored.
	 */
	public MediaReleaseListener(sfApplication application) {}
	
	@Override
	public final void onCompletion(MediaPlayer player) {
		if(player != null) {
			try { player.release(); } catch(Exception e) {}
		}
	}
}
