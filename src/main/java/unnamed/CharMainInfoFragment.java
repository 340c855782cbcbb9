/*
 * Fills the character summary view from the shared game state: two currency fields, the gem count,
 * the viewed player's name and a class icon chosen by image level.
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
import com.ralletro.shakesfidgetclassic.sfApplication;

public final class CharMainInfoFragment extends Fragment {
    public static CharMainInfoFragment newInstance() {
        CharMainInfoFragment fragment = new CharMainInfoFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Gold and silver both come from expireAt; for 12345 the gold field shows 123 and the
        // silver field shows the remainder 45, formatted with decimal2.
        View rootView = inflater.inflate(R.layout.fragment_char_maininfo, container, false);

        ((TextView)rootView.findViewById(R.id.info_gold)).setText(sfApplication.grouped.format(sfApplication.gameState.expireAt / 100L));
        ((TextView)rootView.findViewById(R.id.info_silber)).setText(sfApplication.decimal2.format(sfApplication.gameState.expireAt % 100L));
        ((TextView)rootView.findViewById(R.id.info_pilze)).setText(sfApplication.grouped.format(sfApplication.gameState.gemAmount));
        ((TextView)rootView.findViewById(R.id.info_player)).setText(sfApplication.gameState.lookAtName);
        // An empty code leaves the icon at its default level, and the empty catch ignores a code
        // that is not a number.
        if (!sfApplication.gameState.categoryCodes[0].equals("")) {
            try {
                ((ImageView)rootView.findViewById(R.id.info_player_klasse)).setImageLevel(Integer.parseInt(sfApplication.gameState.categoryCodes[0]));
            } catch(NumberFormatException e) {
            }
        }
        return rootView;
    }
}
