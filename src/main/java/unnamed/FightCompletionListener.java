package unnamed;

import android.media.MediaPlayer;

/**
 * Passes the end of a MediaPlayer's playback on to fightView.playNextSound for the stored fight,
 * so sounds are played one after another.
 */
public final class FightCompletionListener implements MediaPlayer.OnCompletionListener
{
   	private com.ralletro.shakesfidgetclassic.fightView fight;

   	public FightCompletionListener(com.ralletro.shakesfidgetclassic.fightView _fight)
   	{
   		fight = _fight;
   	}
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		com.ralletro.shakesfidgetclassic.fightView.playNextSound(fight);
	}
}
