/*
 * Shows the dungeon list in a list fragment whose adapter comes from dungeonsView. Tapping a row
 * opens that dungeon's detail, and the tapped row is restored as the selection each time the
 * fragment resumes.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.dungeonsView;

public final class DungeonListFragment extends ListFragment
{
	/**
	 * Row id of the last tapped dungeon; it starts at 0, so the list opens at its top.
	 */
	private int selectedPosition = 0;

    public static DungeonListFragment newInstance()
    {
    	DungeonListFragment fragment = new DungeonListFragment();
    	// The adapter is set on the new instance before the fragment has a view.
    	fragment.setListAdapter(dungeonsView.getGridAdapter());

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_dungeonliste,
            container, false);

        // Changes the hosting activity's main container background, not the fragment's own view.
        getActivity().findViewById(R.id.mainContainer).setBackgroundResource(R.drawable.bg_dungeons);

        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
		// Negative ids are ignored and leave the stored selection as it was.
		if (id > -1)
		{
			selectedPosition = (int)id;
			dungeonsView.openDungeonDetail((dungeonsView)getActivity(), selectedPosition);
		}
    }
    @Override
    public void onResume()
    {
    	super.onResume();

    	dungeonsView.refreshShadowCoin((dungeonsView)getActivity());

		// Runs after refreshShadowCoin, scrolling back to the stored row.
		getListView().setSelection(selectedPosition);
    }
}
