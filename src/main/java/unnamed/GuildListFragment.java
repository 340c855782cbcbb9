/*
 * List of guild members backed by the adapter from guildView; a click stores the chosen member in
 * the activity and either opens dialog 100 or, on the other-guild screen, starts a named action
 * for that member.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.guildView;

import java.util.HashMap;

public final class GuildListFragment extends ListFragment {

    public static GuildListFragment newInstance() {
        GuildListFragment fragment = new GuildListFragment();
        fragment.setListAdapter(guildView.getMemberAdapter());
        return fragment;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A cache color hint of 0 keeps the list's scroll cache transparent.
        getListView().setCacheColorHint(0);
    }

    @Override
    public final void onListItemClick(ListView listView, View view, int position, long id) {
        // Rows with a negative id are ignored.
        if (id > -1) {
            guildView gv = (guildView) getActivity();

            // den ausgewählten Eintrag setzen
            guildView.setGuildInfo(gv, (HashMap) getListView().getItemAtPosition(position));

            // The selected role is cleared for each new selection.
            guildView.setSelectedRole(gv, "");

            if (!guildView.getScreenAction(gv).equals("showOtherGuild")) {
                getActivity().showDialog(100);
            } else {
                ((genericView)this.getActivity()).startNamedAction((String) guildView.getGuildInfo(gv).get("name"), guildView.getGuildData().labels[0]);
            }
        }
    }
}
