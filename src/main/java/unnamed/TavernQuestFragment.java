/*
 * Builds the tavern quest screen from the shared gameState and wires it to the hosting tavernView
 * activity. For a running quest it hands the progress bar and text to the activity for the quest
 * timer, picks the skip buttons to show and loads the location picture. Otherwise it fills the
 * offer layout with the portrait and three quest slots whose clicks go to the activity's screen
 * helper. onPause cancels and onResume restarts the activity's quest timer, and both reset the
 * adventure bar preview.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.sfApplication;
import com.ralletro.shakesfidgetclassic.tavernView;

/**
 * Shows the tavern quest screen: the running-quest layout when cachedName is "2", otherwise the
 * layout that offers quests.
 */
public final class TavernQuestFragment extends Fragment {

    /**
     * Sets no arguments, because every value is read from gameState when the view is built.
     */
    public static TavernQuestFragment newInstance() {
        TavernQuestFragment fragment = new TavernQuestFragment();
        return fragment;
    }

    /**
     * Sets translated labels for the named layout; any other name leaves the view unchanged.
     */
    private static void applyLabels(View rootView, String tag) {
        if (tag.equals("fragment_tavern_runningquest")) {
            ((Button) rootView.findViewById(R.id.skipQuest)).setText(genericView.getTxt(105));
            ((Button) rootView.findViewById(R.id.skipQuestHourglas)).setText(genericView.getTxt(105));
            ((Button) rootView.findViewById(R.id.cancelQuest)).setText(genericView.getTxt(104));
        } else if (tag.equals("fragment_tavern_quest")) {
            ((TextView) rootView.findViewById(R.id.headline)).setText(genericView.getTxt(1400));
            ((TextView) rootView.findViewById(R.id.text)).setText(genericView.getTxt(6408));
            ((TextView) rootView.findViewById(R.id.quest_accept)).setText(genericView.getTxt(100));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        if (sfApplication.gameState.cachedName.equals("2")) {
            rootView = inflater.inflate(R.layout.fragment_tavern_runningquest, container, false);
            // A lastBuildTime of 0 means no free skip. While it is active, the skip button loses
            // its icon and is always shown, and the hourglass skip is hidden.
            boolean hasDoublePlayer = sfApplication.gameState.lastBuildTime != 0 && sfApplication.isInFuture(sfApplication.gameState.lastBuildTime);
            if (hasDoublePlayer) ((Button) rootView.findViewById(R.id.skipQuest)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            applyLabels(rootView, "fragment_tavern_runningquest");

            // Quest progress bar
            tavernView.setTimerText((tavernView) getActivity(), (TextView) rootView.findViewById(R.id.info_adventureProgressBar));
            // The text and bar are registered with the activity before the bar is read back, so
            // getTimerBar returns this bar; a max of 100 matches the percentage
            // TavernCountDownTimer computes.
            tavernView.setTimerBar((tavernView) getActivity(), (ProgressBar) rootView.findViewById(R.id.adventureProgressBar));
            tavernView.getTimerBar((tavernView) getActivity()).setMax(100);

            // Quest skipping buttons
            if (!hasDoublePlayer && !sfApplication.gameState.canSkipQuest())
                rootView.findViewById(R.id.skipQuest).setVisibility(View.GONE);
            else
                rootView.findViewById(R.id.skipQuest).setVisibility(View.VISIBLE);

            // The hourglass skip also needs an adventureCount above zero.
            if (!hasDoublePlayer && sfApplication.gameState.adventureCount > 0)
                rootView.findViewById(R.id.skipQuestHourglas).setVisibility(View.VISIBLE);
            else
                rootView.findViewById(R.id.skipQuestHourglas).setVisibility(View.GONE);

            // runningquest picture, quest name
            ImageLoadTask runningQuestImageLoader = new ImageLoadTask();
            runningQuestImageLoader.setImageView((ImageView) rootView.findViewById(R.id.runningquest));
            int width = sfApplication.displayMetrics.widthPixels;
            int height = sfApplication.displayMetrics.heightPixels;
            // The screen width in pixels is the loader's target size.
            runningQuestImageLoader.targetSize = width;
            // The first runningQuest field picks the image, so 5 loads locations/location5.jpg;
            // the second field is the headline.
            runningQuestImageLoader.execute("locations/location" + sfApplication.gameState.runningQuest[0] + ".jpg");
            ((TextView) rootView.findViewById(R.id.headline)).setText(sfApplication.gameState.runningQuest[1]);
        } else {
            rootView = inflater.inflate(R.layout.fragment_tavern_quest, container, false);
            applyLabels(rootView, "fragment_tavern_quest");

            // Without tavernInfo or its first entry, the offer layout keeps only its static
            // labels.
            if (sfApplication.gameState.tavernInfo != null) {
                if (sfApplication.gameState.tavernInfo[0] != null) {
                    ((ImageView) rootView.findViewById(R.id.portrait)).setImageLevel(Integer.parseInt(sfApplication.gameState.tavernInfo[0]));
                    ((TextView) rootView.findViewById(R.id.headline)).setText(sfApplication.gameState.tavernInfo[1]);
                    ((TextView) rootView.findViewById(R.id.text)).setText(sfApplication.gameState.tavernInfo[2]);

                    // Show quest names
                    ViewGroup quests_container = (ViewGroup) rootView.findViewById(R.id.quests_container);

                    // Exactly three slots: quests needs three rows and the container three
                    // TextView children.
                    for (int i = 0, max_i = 3; i < max_i; i++) {
                        TextView quest_slot = (TextView) quests_container.getChildAt(i);
                        quest_slot.setText(sfApplication.gameState.quests[i][0]);
                        quest_slot.setOnClickListener(tavernView.getScreenHelper((tavernView) getActivity()));
                        // The zero-based item_index tag is what the click handler reads as the
                        // slot's index.
                        quest_slot.setTag(R.id.item_index, i);
                        // The length check guards rows without a seventh field; only "1" marks a
                        // special quest.
                        if (sfApplication.gameState.quests[i].length > 6 && sfApplication.gameState.quests[i][6].equals("1"))
                            quest_slot.setTextColor(getResources().getColor(R.color.specialQuest));
                        else
                            quest_slot.setTextColor(getResources().getColor(R.color.gold));
                    }
                }
            }
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Called with 0 here and in onResume, unlike the negative duration passed when a quest is
        // selected.
        tavernView.updateAdventureBarFor((tavernView) getActivity(), 0);
        // The timer may not exist yet; cancelling stops onTick updates while the fragment is
        // paused.
        if (tavernView.getQuestTimer((tavernView) getActivity()) != null)
            tavernView.getQuestTimer((tavernView) getActivity()).cancel();
    }

    @Override
    public void onResume() {
        super.onResume();

        tavernView.updateAdventureBarFor((tavernView) getActivity(), 0);
        // Restarted only while a quest is running; CountDownTimer.start begins again from the
        // timer's full original duration.
        if (sfApplication.gameState.cachedName.equals("2") && tavernView.getQuestTimer((tavernView) getActivity()) != null) tavernView.getQuestTimer((tavernView) getActivity()).start();
    }
}
