/*
 * Builds the dungeon screen's grid, sets the container background and restores a pending
 * selection. On resume it refreshes the shadow coin display of the hosting activity, which the
 * cast requires to be a dungeonsView. When the list has an entry at index 13, that entry also
 * drives one status image.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.dungeonsView;
import com.ralletro.shakesfidgetclassic.sfApplication;

import java.util.HashMap;

public final class DungeonGridFragment extends Fragment {
	public static DungeonGridFragment newInstance() {
		return new DungeonGridFragment();
	}

	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dungeongrid, container, false);
		if (13 < sfApplication.gameState.dungeons.size()) {
			// The loop runs once, for index 13 only, and binds that entry to the image whose id
			// ends in 4.
			for(int index = 13; index <= 13; ++index) {
				HashMap dungeon = (HashMap)sfApplication.gameState.dungeons.get(index);
				ImageView statusImage = (ImageView)view.findViewById(this.getResources().getIdentifier("dungeon_img_status_" + 4, "id", "com.ralletro.shakesfidgetclassic"));
				statusImage.setTag(R.id.item_index, index);

				try {
					// The status string is used as a drawable resource id; a non-numeric value
					// leaves the image unchanged.
					statusImage.setImageResource(Integer.parseInt((String)dungeon.get("dungeon_img_status")));
				} catch (NumberFormatException ex) {
			     	//ignore
				}
					
				
				// The image stays clickable only for the two listed status values.
				if (!((String)dungeon.get("dungeon_img_status")).equals("2131100027") && !((String)dungeon.get("dungeon_img_status")).equals("2131099987")) {
					statusImage.setClickable(false);
				}
			}
		}

		GridView grid = (GridView)view.findViewById(R.id.gridview);
		grid.setAdapter(dungeonsView.getGridAdapter());
		this.getActivity().findViewById(R.id.mainContainer).setBackgroundResource(R.drawable.bg_dungeons);
		// The pending index is applied only for these two actions, and only when it is
		// non-negative.
		if (dungeonsView.getAction().equals("screen_dungeons") || dungeonsView.getAction().equals("init")) {
			int pendingIndex = sfApplication.gameState.getPendingIndex();
			if (pendingIndex >= 0) {
				grid.setSelection(pendingIndex);
			}
		}

		return view;
	}

	public final void onResume() {
		super.onResume();
		dungeonsView.refreshShadowCoin((dungeonsView)this.getActivity());
	}
}
