package unnamed;

import android.view.View;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.fortView;

/**
 * Handles taps on fort building buttons using the building index stored in the view's item_index
 * tag; the reverse flag turns off the two special buildings.
 */
public final class FortBuildClickListener implements View.OnClickListener
{
   	private fortView fort;
   	private boolean reverse;

   	public FortBuildClickListener(fortView _fort, boolean _Reverse)
   	{
   		fort = _fort;
   		reverse = _Reverse;
   	}
	@Override
	public void onClick(View v)
	{
		fort.hideDesc();
		
   		// The tag must hold an Integer; a missing tag fails on unboxing.
   		int id = (Integer)v.getTag(R.id.item_index);

   		// With reverse set, ids 10 and 0 also fall through; for example id 3 sends action 4 with
   		// building 3's remaining build time.
   		if ((id == 10) && !reverse) fort.applyUnitUpgrade();
   		else if ((id == 0) && !reverse) fortView.showKnightsHallFor(fort);
   		else fort.handleAction(id+1, fort.keyPrefix + "buildfinished", fort.getBuildTimeLeft(id));
	}
}
