package unnamed;

import android.view.View;

/**
 * Shows the fight's reward item names in an item description when the tied view is clicked.
 */
public final class FightStartClickListener implements View.OnClickListener
{
   	private com.ralletro.shakesfidgetclassic.fightView fight;

   	public FightStartClickListener(com.ralletro.shakesfidgetclassic.fightView _fight)
   	{
   		fight = _fight;
   	}
	@Override
	public void onClick(View v)
	{
    	// The argument values are passed through unchanged for every click.
    	fight.showItemDesc(com.ralletro.shakesfidgetclassic.fightView.getFightData(fight).rewardNames, new int[] { 0, -1 }, true, -1, false, -1);
	}
}
