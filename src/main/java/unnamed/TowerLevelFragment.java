/*
 * Shows one tower companion page for a level index. newInstance computes the index from the pager
 * position and stores it in the arguments, and onCreate reads it into level. onCreateView then
 * fills the labels, picture, name, level line and stats from the matching portals entry of the
 * shared game state.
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
import com.ralletro.shakesfidgetclassic.dungeonsTowerView;
import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.sfApplication;

public final class TowerLevelFragment extends Fragment {
	/**
	 * Zero-based index into portals and the copycat drawables, set in onCreate from the arguments.
	 */
	int level;

	public static TowerLevelFragment newInstance(int position) {
		TowerLevelFragment fragment = new TowerLevelFragment();
		Bundle arguments = new Bundle();
		// In normal mode page 0 is the entrance, so positions shift down by one and position 2
		// gives index 1. In other modes, position 2 gives index 2.
		if (dungeonsTowerView.getMode().equals("normal")) {
			arguments.putInt("copyCatIdRaw", position - 1);
		} else {
			arguments.putInt("copyCatIdRaw", position);
		}

		fragment.setArguments(arguments);
		return fragment;
	}

	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int copyCatId;
		// Without arguments, the level falls back to index 0.
		if (this.getArguments() != null) {
			copyCatId = this.getArguments().getInt("copyCatIdRaw");
		} else {
			copyCatId = 0;
		}

		this.level = copyCatId;
	}

	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The companion picture is looked up by name as copycat_ followed by level + 1, so index 0
		// shows copycat_1. An unknown name yields id 0.
		View view = inflater.inflate(R.layout.fragment_tower_begleiter, container, false);
		((TextView)view.findViewById(R.id.label_60)).setText(genericView.getTxt(60));
		((TextView)view.findViewById(R.id.label_65)).setText(genericView.getTxt(65));
		((TextView)view.findViewById(R.id.attribute_explanation_1)).setText(genericView.getTxt(4530));
		((TextView)view.findViewById(R.id.label_61)).setText(genericView.getTxt(61));
		((TextView)view.findViewById(R.id.label_66)).setText(genericView.getTxt(66));
		((TextView)view.findViewById(R.id.attribute_explanation_2)).setText(genericView.getTxt(4531));
		((TextView)view.findViewById(R.id.label_62)).setText(genericView.getTxt(62));
		((TextView)view.findViewById(R.id.label_67)).setText(genericView.getTxt(67));
		((TextView)view.findViewById(R.id.attribute_explanation_3)).setText(genericView.getTxt(4532));
		((TextView)view.findViewById(R.id.label_63)).setText(genericView.getTxt(63));
		((TextView)view.findViewById(R.id.label_68)).setText(genericView.getTxt(68));
		((TextView)view.findViewById(R.id.attribute_explanation_4)).setText(genericView.getTxt(4533));
		((TextView)view.findViewById(R.id.label_64)).setText(genericView.getTxt(64));
		((TextView)view.findViewById(R.id.label_69)).setText(genericView.getTxt(69));
		((TextView)view.findViewById(R.id.attribute_explanation_5)).setText(genericView.getTxt(4534));
		((TextView)view.findViewById(R.id.show_items_screen)).setText(genericView.getTxt(168));
		((ImageView)view.findViewById(R.id.image_begleiter)).setImageResource(this.getResources().getIdentifier("copycat_" + (this.level + 1), "drawable", "com.ralletro.shakesfidgetclassic"));
		// level must be a valid portals index, or this throws ArrayIndexOutOfBoundsException.
		UnitData unit = sfApplication.gameState.portals[this.level];
		((TextView)view.findViewById(R.id.charName)).setText(unit.description);
		// A storedValue of 0 hides the level line instead of showing it as level 0.
		if (unit.storedValue != 0) {
			((TextView)view.findViewById(R.id.charLevel)).setText(genericView.getTxt(55) + " " + unit.storedValue);
		} else {
			view.findViewById(R.id.charLevel).setVisibility(View.GONE);
		}

		// The level-up control never appears on this page.
		view.findViewById(R.id.charLevelUp).setVisibility(View.GONE);
		genericView.fillUnitStats((ViewGroup)view.findViewById(R.id.attribute), unit, null);
		return view;
	}
}
