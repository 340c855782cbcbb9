package unnamed;

/**
 * Updates life bars and texts for the current round index; fighterScores holds one entry per round.
 */
public final class FightProgressUpdater implements Runnable
{
   	private com.ralletro.shakesfidgetclassic.fightView fight;

   	private int slot;
	private int unit;

   	public FightProgressUpdater(com.ralletro.shakesfidgetclassic.fightView _fight, int _slot, int _unit)
   	{
   		fight = _fight;

   		slot = _slot;
		unit = _unit;
    }
    @Override
    public void run()
    {
		// Only slot -1 updates the attacker, and only from round index 2, since it reads
		// fighterScores[index - 2].
		if ((slot == -1) && ((com.ralletro.shakesfidgetclassic.fightView.getRoundIndex(fight) - 2) >= 0))
    	{
    		// Percent is life over maxHealth for unit, e.g. 450 of 600 gives 75.
    		com.ralletro.shakesfidgetclassic.fightView.getAttackerLifeBar(fight).setProgress(Math.round(
   				(float)com.ralletro.shakesfidgetclassic.fightView.getFightData(fight).fighterScores[com.ralletro.shakesfidgetclassic.fightView.getRoundIndex(fight) - 2]
					/ (float)com.ralletro.shakesfidgetclassic.fightView.getFightData(fight).maxHealth[unit] * 100));

    		com.ralletro.shakesfidgetclassic.fightView.getAttackerLifeText(fight).setText(
        		com.ralletro.shakesfidgetclassic.fightView.getFightData(fight).fighterScores[com.ralletro.shakesfidgetclassic.fightView.getRoundIndex(fight) - 2]
    			+ " / "
    			+ com.ralletro.shakesfidgetclassic.fightView.getFightData(fight).maxHealth[unit]
        		);
    	}
    	
		// The damaged side reads fighterScores[index - 1], so the index must lie between 1 and
		// fighterNames.length.
		if (com.ralletro.shakesfidgetclassic.fightView.getRoundIndex(fight) <= com.ralletro.shakesfidgetclassic.fightView.getFightData(fight).fighterNames.length)
    	{
    		// Here maxHealth is picked by the attacker side, not by unit.
    		com.ralletro.shakesfidgetclassic.fightView.getDamagedLifeBar(fight).setProgress(Math.round(
    			(float)com.ralletro.shakesfidgetclassic.fightView.getFightData(fight).fighterScores[com.ralletro.shakesfidgetclassic.fightView.getRoundIndex(fight) - 1]
    				/ (float)com.ralletro.shakesfidgetclassic.fightView.getFightData(fight).maxHealth[com.ralletro.shakesfidgetclassic.fightView.getAttackerSide(fight)] * 100));
			
			com.ralletro.shakesfidgetclassic.fightView.getDamagedLifeText(fight).setText(
				com.ralletro.shakesfidgetclassic.fightView.getFightData(fight).fighterScores[com.ralletro.shakesfidgetclassic.fightView.getRoundIndex(fight) - 1]
				+ " / "
				+ com.ralletro.shakesfidgetclassic.fightView.getFightData(fight).maxHealth[com.ralletro.shakesfidgetclassic.fightView.getAttackerSide(fight)]
				);
    	}
    }
};
