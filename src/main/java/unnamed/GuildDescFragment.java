/*
 * Shows the guild description from labels[3] in an edit field with a save button, and makes the
 * field read-only for another guild or for a player whose description value is not "1".
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.guildView;
import com.ralletro.shakesfidgetclassic.sfApplication;

public final class GuildDescFragment extends Fragment {

    public static GuildDescFragment newInstance() {
        return new GuildDescFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guilddesc, container, false);

        Button buttonDesc = (Button) view.findViewById(R.id.button_desc);
        buttonDesc.setText(genericView.getTxt(9303));

        EditText editText = (EditText) view.findViewById(R.id.guilddesc);
        String desc = "";
        try {
            desc = guildView.getGuildData().labels[3];
            // For another guild only the text after the first "///" is shown, e.g. "a///b///c"
            // becomes "b///c" because of the split limit 2; an exception leaves desc as last
            // assigned.
            if (guildView.isOtherGuild((guildView) getActivity()) && desc.contains("///"))
                desc = desc.split("///", 2)[1];
        } catch (Exception e) {}
        editText.setText(desc);

        // Removing the key listener and focus blocks typing while the text stays visible.
        if (guildView.isOtherGuild((guildView) getActivity()) || !sfApplication.gameState.description.equals("1")) {
            view.findViewById(R.id.button_desc).setVisibility(View.GONE);
            editText.setKeyListener(null);
            editText.setFocusable(false);
        }
        return view;
    }
}
