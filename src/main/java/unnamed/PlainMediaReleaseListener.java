/*
 * Releases the player on completion, with no null check or exception handling around the call.
 */
package unnamed;

import android.media.MediaPlayer;

import com.ralletro.shakesfidgetclassic.sfApplication;

public final class PlainMediaReleaseListener implements MediaPlayer.OnCompletionListener {
	public PlainMediaReleaseListener(sfApplication application) {}
	
	@Override
	public final void onCompletion(MediaPlayer player) {
		player.release();
	}
}
