/*
 * Ends the final round: it releases the sound players, loads the last fight's data, sends
 * "next_round", then calls finishFight with the stored anchor view.
 */
package unnamed;

public final class FightRoundFinisher implements Runnable
{
   	private com.ralletro.shakesfidgetclassic.fightView fight;
   	private android.view.View anchorView;
   	public FightRoundFinisher(com.ralletro.shakesfidgetclassic.fightView _fight, android.view.View _anchorView)
   	{
   		fight = _fight;
   		anchorView = _anchorView;
   	}
    @Override
    public void run()
    {
    	// release players
    	com.ralletro.shakesfidgetclassic.fightView.releaseAllPlayers(fight);
    	// The players are released before the data reload, so no sound is still playing over it.
    	com.ralletro.shakesfidgetclassic.fightView.getFightData(fight).loadLastFight();
    	fight.onGameEvent("next_round");
    	fight.finishFight(anchorView);
    }
};
