/*
 * Builds the tower entrance page. It sets the label text, picks which floors are visible from the
 * shared towerLevel, posts a scroll to the current level and loads the next enemy's image.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.sfApplication;

public final class TowerEntranceFragment extends Fragment {
	public static TowerEntranceFragment newInstance() {
		return new TowerEntranceFragment();
	}

	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tower_view, container, false);
		((TextView)view.findViewById(R.id.label_entertower)).setText(genericView.getTxt(9565));
		// Level 0 or below shows the base instead of level_0. Level 99 and up shows the roof and
		// hides level_2, and level 100 and up also hides level_1. Levels 1 to 98 keep the layout's
		// own visibility.
		if (sfApplication.gameState.towerLevel <= 0) {
			view.findViewById(R.id.level_0).setVisibility(View.GONE);
			view.findViewById(R.id.level_base).setVisibility(View.VISIBLE);
		} else if (sfApplication.gameState.towerLevel >= 99) {
			view.findViewById(R.id.level_roof).setVisibility(View.VISIBLE);
			view.findViewById(R.id.level_2).setVisibility(View.GONE);
			if (sfApplication.gameState.towerLevel >= 100) {
				view.findViewById(R.id.level_1).setVisibility(View.GONE);
			}
		}

		view.findViewById(R.id.tower_scroller).post(new ScrollToLevelRunnable(this, view));
		// The enemy image id is towerLevel + 400, so level 12 loads monster 412. From level 100
		// up, no image loads.
		if (sfApplication.gameState.towerLevel < 100) {
			ImageLoadTask loadTask = new ImageLoadTask();
			loadTask.setImageView((ImageView)view.findViewById(R.id.enemy_image));
			loadTask.execute(new String[]{GameState.monsterImagePath(sfApplication.gameState.towerLevel + 400)});
		}

		return view;
	}
}
