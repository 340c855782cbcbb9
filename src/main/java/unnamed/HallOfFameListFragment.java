/*
 * Sets up and runs the hall of fame list. On the first resume, while no adapter is set yet, it
 * adds a scroll-down footer and, unless the list starts at rank 1, a scroll-up header, then picks
 * the starting row. A tap on a data row opens an action chosen by the activity's list type. A tap
 * on the header or footer asks the activity for the rows above the first rank or below the last
 * one.
 */
package unnamed;

import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.ehrenhalleView;
import com.ralletro.shakesfidgetclassic.genericView;

import java.util.HashMap;

public final class HallOfFameListFragment extends ListFragment
{
	public static HallOfFameListFragment newInstance()
	{
		return new HallOfFameListFragment();
	}
	@Override
	public void onResume()
	{
        super.onResume();

        ehrenhalleView ehrenhalle = (ehrenhalleView)getActivity();

        try
        {
        	// A null adapter marks the first setup, so the header and footer are added only once.
        	if (getListAdapter() == null)
        	{
        		ImageView imageView = new ImageView(ehrenhalle);
        		imageView.setImageResource(R.drawable.scrolldown);

				// The footer's data object is 1 and the header's is -1; a click reads them back to
				// choose the scroll direction.
				getListView().addFooterView(imageView, Integer.valueOf(1), true);

				// Reads the first row of the shared adapter, so that adapter must already hold at
				// least one row.
				boolean rank1 = ((String)((HashMap)ehrenhalleView.getListAdapter().getItem(0)).get("rang")).equals("1");

				if (!rank1)
				{
	        		imageView = new ImageView(ehrenhalle);
	        		imageView.setImageResource(R.drawable.scrollup);
				
					getListView().addHeaderView(imageView, Integer.valueOf(-1), true);
				}

				setListAdapter(ehrenhalleView.getListAdapter());

	        	if (!ehrenhalleView.getAction(ehrenhalle).equals("screen_ehrenhalle_rebuild"))
	        	{
					// Without a rebuild, a list not starting at rank 1 opens in the middle; 30
					// rows select position 15.
					if (rank1) getListView().setSelection(0);
					else getListView().setSelection(ehrenhalleView.getListAdapter().getCount() / 2);
		        }
	        	else
	        	{
	        		// After a rebuild, row id 1 goes to the top and -1 goes to the position equal
	        		// to the row count, near the end; any other row id keeps the current position.
	        		if (ehrenhalleView.getRowId(ehrenhalle) == 1)
	            	{
	        			getListView().setSelection(0);
	            	}
	            	else if (ehrenhalleView.getRowId(ehrenhalle) == -1)
	            	{
	        			getListView().setSelection(ehrenhalleView.getListAdapter().getCount());
	            	}
	        	}
			}
        }
        catch (Exception e)
        {
        	// Any setup failure is logged and leaves the list as far as it got.
        	Log.e("HallOfFameListFragment", "List setup failed", e);
        }
	}
    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
    	int listType = ehrenhalleView.getListType((ehrenhalleView)getActivity());

		// Header and footer views report id -1, so only data rows take this branch.
		if (id > -1)
		{
			HashMap row =
				(HashMap)getListView().getItemAtPosition(position);

			if (listType == 1) ((genericView)getActivity())
				.startSearch((String)row.get("gilde"));
			else if ((listType == 5) || (listType == 6))
			{
				// List type 5 passes name then gilde, and type 6 passes the same two values in the
				// opposite order.
				if (listType == 5) ((genericView)getActivity())
					.startCreateCharacter("single", (String)row.get("name"), (String)row.get("gilde"));
				else ((genericView)getActivity())
					.startCreateCharacter("group", (String)row.get("gilde"), (String)row.get("name"));
			}
			else ((genericView)getActivity())
				.startNamedAction((String)row.get("name"), (String)row.get("gilde"));
    	}
		else
		{
	    	// Check if wanting up or down
			Integer positionId = (Integer)getListView()
	    		.getItemAtPosition(position);

			String nextRang;

			// A negative tag is the scroll-up header, so the first data row's rank is sent.
			if (positionId < 0)
			{
				// Get current first row object; rank
				HashMap srcMap2 = (HashMap)getListView()
					.getItemAtPosition(getListView().getHeaderViewsCount());
				// The first data row sits right after the header views.
				nextRang = (String)srcMap2.get("rang");
			}
			else
			{
				// Get current last row object; rank
				HashMap srcMap2 = (HashMap)getListView()
					.getItemAtPosition(
						ehrenhalleView.getListAdapter().getCount() -
						1 + getListView().getHeaderViewsCount());
				// The last data row's position is the row count minus one, shifted by the header
				// count.
				nextRang = (String)srcMap2.get("rang");
			}

	    	ehrenhalleView.requestEntry(
	    		(ehrenhalleView)getActivity(), positionId, nextRang);
		}
    }
}
