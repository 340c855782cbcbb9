package unnamed;

import android.view.View;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.fortView;

/**
 * Sends a fort button tap to a fixed handler chosen by the action text given at construction; any
 * other action text only hides the description.
 */
public final class FortButtonClickListener implements View.OnClickListener
{
	private fortView fort;
	private String action;

	public FortButtonClickListener(fortView _fort, String _action)
	{
		fort = _fort;
		action = _action;
	}
	@Override
	public void onClick(View v)
	{
		fort.hideDesc();

		// The tag is read for every action, so a view without item_index fails even for
		// "goto_harvesting".
		int id = (Integer)v.getTag(R.id.item_index);

		if (action.equals("goto_harvesting")) fort.showBuildingDialog(13);
		else if (action.equals("fortressgemstonestop"))
		{
			// The action number is the tagged index plus one; for example tag 2 sends 3.
			fort.handleAction(id + 1, "fortressgemstonestop", 0);
		}
	}
}
