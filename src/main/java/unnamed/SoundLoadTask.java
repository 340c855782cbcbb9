/*
 * Loads one sound into a prepared MediaPlayer off the UI thread. The sound is opened as a raw
 * resource or as an asset, then stored either as the fight's music player or in its sound player
 * grid at the configured row and column. On any failure that same slot is set to null, so callers
 * can check for null.
 */
package unnamed;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.AsyncTask;

import java.io.IOException;

public final class SoundLoadTask extends AsyncTask<String, Integer, Object>
{
	private com.ralletro.shakesfidgetclassic.fightView fight;
	/**
	 * row and column pick the sound player grid slot and are read only when singleTrack is false.
	 */
	private int row;
	private int column;
	private boolean singleTrack;

	public SoundLoadTask(com.ralletro.shakesfidgetclassic.fightView _fight)
	{
		fight = _fight;
	}

	/**
	 * Must be called before execute, because doInBackground reads these fields.
	 */
	public void configure(int _row, int _column, boolean _single)
	{
		row = _row;
		column = _column;
		singleTrack = _single;
	}

	@Override
	protected void onPostExecute(Object result)
	{
	}

	/**
	 * Only the first string is read; it is either a raw resource name or an asset path.
	 */
	@Override
	protected Object doInBackground(String[] sound)
	{
	      AssetFileDescriptor afdpd = null;
	      try
	      {
	    	  
	    	  // "R.raw.hit" becomes the resource name "hit" of type raw in the app's package.
	    	  if (sound[0].startsWith("R.raw."))
	    	  {
	    		  // An unknown name gives id 0, so openRawResourceFd throws and the catch clears
	    		  // the slot.
	    		  int id = fight.getResources().getIdentifier(sound[0].replace("R.raw.", ""), "raw",
		    		  "com.ralletro.shakesfidgetclassic");
	    		  afdpd = 
		              fight.getResources().openRawResourceFd(id); 
	    	  }
	    	  else afdpd = fight.getAssets().openFd(sound[0]);
				
  			  if (afdpd != null)
			  {
  				  if (singleTrack)
  				  {
  					// A new player replaces the music player before loading, so a failure still
  					// leaves null there.
  					com.ralletro.shakesfidgetclassic.fightView.setMusicPlayer(fight, new MediaPlayer());
  					com.ralletro.shakesfidgetclassic.fightView.getMusicPlayer(fight).setDataSource(afdpd.getFileDescriptor(),
	    	             afdpd.getStartOffset(), 
	    	             afdpd.getLength()); 
  					// prepare blocks, which is why loading runs in doInBackground.
  					com.ralletro.shakesfidgetclassic.fightView.getMusicPlayer(fight).prepare();
  				  }
  				  else
  				  {
  					com.ralletro.shakesfidgetclassic.fightView.getSoundPlayers(fight)[row][column] = new MediaPlayer();
					com.ralletro.shakesfidgetclassic.fightView.getSoundPlayers(fight)[row][column].setDataSource(afdpd.getFileDescriptor(),
	    	             afdpd.getStartOffset(), 
	    	             afdpd.getLength()); 
					com.ralletro.shakesfidgetclassic.fightView.getSoundPlayers(fight)[row][column].prepare();
  				  }
			  }
		  } catch (Exception x)
		  {
			  if (singleTrack) com.ralletro.shakesfidgetclassic.fightView.setMusicPlayer(fight, (MediaPlayer)null);
			  else com.ralletro.shakesfidgetclassic.fightView.getSoundPlayers(fight)[row][column] = null;
		  } finally
		  {
			  // The descriptor is closed whether loading worked or not, and close errors are
			  // ignored.
			  if (afdpd != null)
			  {
				  try { afdpd.close(); } catch (IOException e) { }
			  }
		  }
	      
		  // The result is fixed, since onPostExecute does nothing with it.
		  return "done";
	}
}
