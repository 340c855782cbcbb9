/*
 * Shows shadow dungeons in a grid filled by dungeonsView's shadow adapter and switches the
 * activity background to the shadow variant. When the current action is "screen_dungeons" or
 * "init", the grid jumps to the game state's pending index. Each resume refreshes the shadow coin
 * display.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.dungeonsView;
import com.ralletro.shakesfidgetclassic.sfApplication;

public final class DungeonShadowGridFragment extends Fragment
{
	public static DungeonShadowGridFragment newInstance()
	{
		return new DungeonShadowGridFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_dungeongrid_shadow,
				container, false);
		GridView gridView = (GridView)view.findViewById(R.id.gridview);
		gridView.setAdapter(dungeonsView.getShadowAdapter());

		getActivity().findViewById(R.id.mainContainer).setBackgroundResource(R.drawable.bg_dungeons_shadow);

    	// Any other action leaves the grid at its default position.
    	if (dungeonsView.getAction().equals("screen_dungeons")
    	 || dungeonsView.getAction().equals("init"))
    	{
    		int pos = sfApplication.gameState.getPendingIndex();

    		// A negative pending index skips the jump, so no selection is forced.
    		if (pos >= 0) gridView.setSelection(pos);
    	}

		return view;
	}
    @Override
    public void onResume()
    {
    	super.onResume();

    	dungeonsView.refreshShadowCoin((dungeonsView)getActivity());
    }
}
