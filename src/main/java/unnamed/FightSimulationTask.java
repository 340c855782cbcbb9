package unnamed;

import android.os.AsyncTask;

/**
 * Runs a fight on a background thread, one round every two seconds; runRound runs on the UI
 * thread through publishProgress.
 */
public final class FightSimulationTask extends AsyncTask
{
	/**
	 * Fight view whose round index drives the loop and receives each round on the UI thread.
	 */
	private com.ralletro.shakesfidgetclassic.fightView fight;
	/**
	 * Stays -1 unless set elsewhere; any other value ends the loop early with "finished, oneDead".
	 */
	private int deadIndex = -1;

	public FightSimulationTask(com.ralletro.shakesfidgetclassic.fightView _fight)
	{
		fight = _fight;
	}

	@Override
	protected void onProgressUpdate(Object[] values)
	{
		Integer[] roundNo = (Integer[])values;
	
		com.ralletro.shakesfidgetclassic.fightView.runRound(fight, roundNo[0]);
    }
	@Override
	protected void onPostExecute(Object result)
	{
		String resultText = (String)result;
	
		// finishFight runs only for a normal end, not when cancelled either through the task flag
		// or through the loop's returned text.
		if (!isCancelled() && !resultText.equals("cancelled"))
    	{
			fight.finishFight(null);
    	}
	}
	private String runFightLoop()
	{
		String result = "finished";

		// With five fighter names and the index starting at 0, rounds 1 to 5 are published, which
		// takes about ten seconds.
		while (com.ralletro.shakesfidgetclassic.fightView.getRoundIndex(fight) < com.ralletro.shakesfidgetclassic
			.fightView.getFightData(fight).fighterNames.length)
		{
			try
			{
				// An interrupted sleep is ignored, so the round simply comes early.
				Thread.sleep(2000);
			}
			catch (Exception e)
			{}

			// Checked after the sleep, so a cancel stops the loop before the round index advances.
			if (isCancelled()) { result = "cancelled"; break; }

			com.ralletro.shakesfidgetclassic.fightView.nextRoundIndex(fight);

			if (deadIndex != -1)
			{
				try
				{
					Thread.sleep(1000);
				}
				catch (Exception e)
				{}
				result = "finished, oneDead";
				break;
			}
			// The index is read again after it advances, so runRound gets the new round number.
			publishProgress(new Integer[] { com.ralletro.shakesfidgetclassic.fightView.getRoundIndex(fight) });

			if (deadIndex != -1)
			{
				try
				{
					Thread.sleep(1000);
				}
				catch (Exception e)
				{}
				result = "finished, oneDead";
				break;
			}
		}
		
		return result;
	}
	@Override
	protected Object doInBackground(Object[] params)
	{
		return runFightLoop();
	}
}
