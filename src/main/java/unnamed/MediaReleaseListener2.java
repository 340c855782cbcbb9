/*
 * Releases the player when playback completes; a null player is skipped and release errors are
 * swallowed.
 */
package unnamed;

import android.media.MediaPlayer;

import com.ralletro.shakesfidgetclassic.sfApplication;

public final class MediaReleaseListener2 implements MediaPlayer.OnCompletionListener {
	public MediaReleaseListener2(sfApplication application) {}
	
	@Override
	public final void onCompletion(MediaPlayer player) {
		if(player != null) {
			try { player.release(); } catch(Exception e) {}
		}
	}
}
