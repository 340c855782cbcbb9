/*
 * Shows the detail screen of one pet dungeon enemy. newInstance packs the enemy id, dungeon level,
 * enemy level and selected fighter into the argument bundle, and onCreate reads them back.
 * onCreateView inflates the layout, starts image loads for the background and the enemy picture,
 * and fills the header and description texts. It then tags the fight button and starts or cancels
 * the host activity's countdown. The dungeon level minus 100 indexes the element arrays, so levels
 * below 100 give a negative index. The host activity is cast to both genericView and petsView.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.petsView;
import com.ralletro.shakesfidgetclassic.sfApplication;

/**
 * Detail screen of a pet dungeon enemy.
 */
public final class PetDungeonFragment extends Fragment
{
	private int enemyId;
	private int dungeonLevel = 0;
	private int selectedFighter = 0;

	/*** Mandatory empty constructor for the fragment manager to instantiate the fragment (e.g. upon screen orientation changes). */
	public PetDungeonFragment() {}

	// ******************************************************* instantiate fragment
	public static PetDungeonFragment newInstance(int enemy, int dungLevel, int eLevel, int sFighter)
	{
		// The values travel in a Bundle, so they are still there when the system recreates the
		// fragment through the empty constructor.
		PetDungeonFragment dungFragment = new PetDungeonFragment();
		Bundle dungBundle = new Bundle();
		dungBundle.putInt("enemy", enemy);
		dungBundle.putInt("dungeonLevel", dungLevel);
		dungBundle.putInt("enemyLevel", eLevel);
		dungBundle.putInt("selectedFighter", sFighter);
		dungFragment.setArguments(dungBundle);
		return dungFragment;
	}

	// ******************************************************* load data from arguments
	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// getArguments() is null unless the fragment came from newInstance or was recreated with
		// its saved arguments.
		enemyId = getArguments().getInt("enemy");
		dungeonLevel = getArguments().getInt("dungeonLevel");
		getArguments().getInt("enemyLevel"); // read but not used
		selectedFighter = getArguments().getInt("selectedFighter");
	}

	// ******************************************************* special: include element in layouts & texts
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// inflate various views from layout
		View dungeonView = inflater.inflate(R.layout.fragment_dungeondetail_new, container, false);
		((Button)dungeonView.findViewById(R.id.button_fight)).setText(genericView.getTxt(13)); // FIGHT
		// background
		ImageLoadTask imgLoad = new ImageLoadTask();
		imgLoad.setBackgroundTarget(dungeonView.findViewById(R.id.dungeondetail_background));
		// For level 102, elementNames[2] names the file, and the "locations/" prefix is expanded
		// by ImageLoadTask to res/gfx/scr/quest/locations/.
		imgLoad.execute(new String[] {"locations/location_pets_" + GameState.elementNames[dungeonLevel - 100] + ".jpg"});
		// enemy
		imgLoad = new ImageLoadTask();
		imgLoad.setImageView((ImageView)dungeonView.findViewById(R.id.detailimage));
		imgLoad.execute(new String[] {GameState.monsterImagePath(enemyId)});
		// If the name lookup throws NumberFormatException, the name for id 000 is shown instead.
		try
		{
			((TextView)dungeonView.findViewById(R.id.detailimagetext)).setText(genericView.getStringTrimmed("monster name " + String.format("%03d", enemyId)));
		}
		catch(NumberFormatException ex)
		{
			((TextView)dungeonView.findViewById(R.id.detailimagetext)).setText(genericView.getStringTrimmed("monster name 000"));
		}
		// header: enemy title of the element, %1$s is the number
		String eNr = "" + (Integer.parseInt(((genericView)getActivity()).gameState.companionIds[dungeonLevel - 100]) + 1);
		String headerText = genericView.getStringTrimmed("dungeon enemy title pets " + GameState.elementNames[dungeonLevel - 100]).replace("%1$s", eNr);
		((TextView)dungeonView.findViewById(R.id.detailhead)).setText(headerText);
		// description
		String descr = genericView.getString("pet dungeon text", true).replace("\n\n", "\n");
		descr = descr.replace("%6$s", genericView.getStringTrimmed("pets tab " + GameState.elementNames[dungeonLevel - 100]));
		descr = descr.replace("%7$s", genericView.getStringTrimmed("monster name " + String.format("%03d", selectedFighter)));
		((TextView)dungeonView.findViewById(R.id.detailbody)).setText(descr);
		genericView.buildSpannedText((TextView)dungeonView.findViewById(R.id.detailbody));
		// mark/declare main button with important data
		Button btnFight = (Button)dungeonView.findViewById(R.id.button_fight);
		// The fight button carries the dungeon level and the target fighter as view tags, for
		// whatever handles its click.
		btnFight.setTag(R.id.item_index, dungeonLevel);
		btnFight.setTag(R.id.item_valid_target_slot, selectedFighter); // target
		CountdownTextTimer countdown = ((petsView)getActivity()).countdown;
		// While the game state's end time is still in the future, the shared fightCostsMushroom
		// flag is set and the countdown is attached to this screen's countdown text and fight
		// button. Otherwise the flag is cleared, the button's compound drawables are removed, and
		// the countdown is detached and cancelled.
		if(sfApplication.isInFuture(sfApplication.gameState.endTime))
		{
			genericView.fightCostsMushroom = true;
			TextView btnFightText = (TextView)dungeonView.findViewById(R.id.countdown);
			// A null countdown skips the timer, but the flag is still set.
			if(countdown != null)
			{
				countdown.startCountdown(btnFightText, btnFight, genericView.getTxt(210));
				countdown.start();
			}
		}
		else
		{
			genericView.fightCostsMushroom = false;
			btnFight.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			if(countdown != null)
			{
				countdown.startCountdown(null, null, "");
				countdown.cancel();
			}
		}
		return dungeonView;
	}

	@Override public void onPause() { super.onPause(); }
}
