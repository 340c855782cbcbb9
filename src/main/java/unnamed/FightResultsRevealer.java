package unnamed;

import android.view.View;

import com.ralletro.shakesfidgetclassic.R;

public final class FightResultsRevealer implements Runnable
{
   	private com.ralletro.shakesfidgetclassic.fightView fight;

   	public FightResultsRevealer(com.ralletro.shakesfidgetclassic.fightView _fight)
   	{
   		fight = _fight;
   	}
    @Override
    public void run()
    {
		// Any failure while showing results or calling playJingle is swallowed, so releaseAllPlayers
		// below still runs.
		try
    	{
    		fight.findViewById(R.id.goto_screen_home).setVisibility(View.VISIBLE);
    		com.ralletro.shakesfidgetclassic.fightView.getResultContainer(fight).setVisibility(View.VISIBLE);

    		// playJingle is called only for a won fight, after both views are shown.
    		if (com.ralletro.shakesfidgetclassic.fightView.getFightData(fight).isOwnFight)
        	{
    			com.ralletro.shakesfidgetclassic.fightView.getApp(fight).playJingle();
        	}
    	}
    	catch (Exception e)
    	{
    	}

		// release players
    	com.ralletro.shakesfidgetclassic.fightView.releaseAllPlayers(fight);
    }
};
