/*
 * When playback ends, releases the finished player and also the shared sfxPlayer, then clears that
 * static field. Release errors are ignored.
 */
package unnamed;

import android.media.MediaPlayer;

import com.ralletro.shakesfidgetclassic.sfApplication;

public final class AllMediaReleaseListener implements MediaPlayer.OnCompletionListener {
	public AllMediaReleaseListener(sfApplication application) {}
	
	@Override
	public final void onCompletion(MediaPlayer player) {
		if(player != null) {
			try { player.release(); } catch(Exception e) {}
		}
		
		if(sfApplication.sfxPlayer != null) {
			try {
				sfApplication.sfxPlayer.release();
				// The field is cleared only after release returns, so a failing release leaves it
				// set.
				sfApplication.sfxPlayer = null;
			} catch(Exception e) {}
		}
	}
}
