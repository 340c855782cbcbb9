/*
 * Builds the pet PvP information view from the activity's game state and the alternate game state
 * holding the opponent. It fills the opponent text, then sets up five attack buttons, one per
 * element in elementOrder. Each button is marked as done or available through tags, colors and a
 * done overlay. When the opponent id is "0" or no alternate state exists, null is returned and no
 * view is created.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.ColorUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.sfApplication;

import java.util.Arrays;

public final class PetFightInfoFragment extends Fragment {
	public static PetFightInfoFragment newInstance() {
		return new PetFightInfoFragment();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GameState g = ((genericView) getActivity()).gameState;
		View layout = null;

		if (!g.dropTable.get("pvpenemyid").equals("0") && sfApplication.altGameState != null) {
			layout = inflater.inflate(R.layout.fragment_pet_pvpinfos, container, false);
			TextView text = (TextView) layout.findViewById(R.id.petfight_text);
			// The placeholders become: the opponent name, the opponent level, the name of the
			// element indexed by bonusLevel, the pet count with its plural form, and the opponent
			// total level; %6$s is blanked.
			text.setText(genericView.getString("petfight opponent text", true)
				.replace("%1$s", sfApplication.altGameState.lookAtName)
				.replace("%2$s", sfApplication.altGameState.levelData[0] + "")
				.replace("%3$s", genericView.getStringTrimmed("pets tab " + GameState.elementNames[g.bonusLevel]))
				.replace("%4$s", sfApplication.pluralText("pets", Integer.parseInt(g.dropTable.get("pvpenemypetcount"))))
				.replace("%5$s", (CharSequence) g.dropTable.get("pvpenemyleveltotal"))
				.replace("%6$s", "")
			);

			genericView.buildSpannedText((TextView) layout.findViewById(R.id.petfight_text));
			ViewGroup buttons = ((ViewGroup) layout.findViewById(R.id.attack_buttons));
			ViewGroup batt;
			boolean done;
			int batk;

			// One attack button per element
			for (int i = 0; i < 5; i++) {
				batt = (ViewGroup) buttons.getChildAt(i);
				// elementOrder gives the display order, and batk maps it to the index used by
				// gearNames and elementColors.
				batk = Arrays.asList(GameState.elementNames).indexOf(GameState.elementOrder[i]);
				// A gearNames entry other than "0" marks that element's attack as done.
				done = !g.gearNames[batk].equals("0");
				// Done buttons carry -1 and "-1" in the two tags instead of the element index and
				// name, and their sword icons get alpha 50 instead of 125. The defend sword takes
				// the color of the bonusLevel element, and the attack sword takes this button's
				// element color.
				batt.setTag(R.id.item_index, done ? -1 : batk);
				batt.setTag(R.id.item_valid_target_slot, done ? "-1" : GameState.elementOrder[i]);
				((TextView) batt.findViewById(R.id.element_name)).setText(genericView.getStringTrimmed("pets tab " + GameState.elementOrder[i]));
				((TextView) batt.findViewById(R.id.element_levels)).setText((CharSequence) g.dropTable.get("petlevelColor" + GameState.elementOrder[i]));
				((ImageView) batt.findViewById(R.id.element_sword_defend)).setColorFilter(ColorUtils.setAlphaComponent(GameState.elementColors[g.bonusLevel], done ? 50 : 125));
				((ImageView) batt.findViewById(R.id.element_sword_attack)).setColorFilter(ColorUtils.setAlphaComponent(GameState.elementColors[batk], done ? 50 : 125));

				if (done) {
					batt.findViewById(R.id.element_attack_done).setVisibility(View.VISIBLE);
				}

				else {
					batt.findViewById(R.id.element_attack_done).setVisibility(View.GONE);
				}
			}
		}

		return layout;
	}
}
