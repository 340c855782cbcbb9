/*
 * Moves a fight on to its next fight: it releases all sound players, loads the next fight's data,
 * then sends "next_round" to the fight view.
 */
package unnamed;

public final class NextRoundRunnable implements Runnable
{
   	private com.ralletro.shakesfidgetclassic.fightView f;

   	public NextRoundRunnable(com.ralletro.shakesfidgetclassic.fightView _f)
   	{
   		f = _f;
   	}
    @Override
    public void run()
    {
		com.ralletro.shakesfidgetclassic.fightView.releaseAllPlayers(f);
		com.ralletro.shakesfidgetclassic.fightView.getFightData(f).loadNextFight();
		f.onGameEvent("next_round");
    }
};
