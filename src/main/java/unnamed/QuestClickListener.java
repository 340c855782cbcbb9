/*
 * Handles a tap on one of the tavern's quest title slots. It hides the item description, resets
 * every slot to its special or gold colour, stores the tapped slot as the selected quest index and
 * highlights it. It then fills the headline, text, experience, gold, duration and optional item
 * image from that row of gameState.quests, previews the duration on the adventure bar, and shows
 * the accept button only when the duration fits the current energy. QuestAcceptListener reads the
 * index stored here.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.sfApplication;
import com.ralletro.shakesfidgetclassic.tavernView;

public final class QuestClickListener
implements View.OnClickListener {
    final tavernView tavern;

    private QuestClickListener(tavernView view) {
        this.tavern = view;
    }

    public final void onClick(View view) {
        int n;
        this.tavern.findViewById(R.id.item_desc).setVisibility(View.GONE);
        ViewGroup viewGroup = (ViewGroup)this.tavern.findViewById(R.id.quests_container);
        // Needs at least as many quest rows as container children, each with a seventh field; "1"
        // there marks a special quest.
        for (n = 0; n < viewGroup.getChildCount(); ++n) {
            if (sfApplication.gameState.quests[n][6].equals((Object)"1")) {
				((TextView) viewGroup.getChildAt(n)).setTextColor(tavern.getResources().getColor(R.color.specialQuest));
			} else {
                ((TextView) viewGroup.getChildAt(n)).setTextColor(tavern.getResources().getColor(R.color.gold));
            }
        }
        n = ((Integer)view.getTag(R.id.item_index)).intValue();
        // Stored before the item image code below, which reads the index back through
        // getQuestIndex.
        tavernView.setQuestIndex(this.tavern, n);
        if (sfApplication.gameState.quests[n][6].equals((Object)"1")) {
            ((TextView)view).setTextColor(this.tavern.getResources().getColor(R.color.highlightSpecialQuest));
        } else {
            ((TextView)view).setTextColor(this.tavern.getResources().getColor(R.color.highlightgold));
        }
        ((TextView)this.tavern.findViewById(R.id.headline)).setText((CharSequence)sfApplication.gameState.quests[n][0]);
        ((TextView)this.tavern.findViewById(R.id.text)).setText((CharSequence)sfApplication.gameState.quests[n][1]);
        genericView.buildSpannedText((TextView)this.tavern.findViewById(R.id.text));
        // Field 2 is experience and field 4 the duration; a non-numeric value throws
        // NumberFormatException.
        int expReward = Integer.parseInt(sfApplication.gameState.quests[n][2]);
        int questDuration = Integer.parseInt(sfApplication.gameState.quests[n][4]);
        // The first child pairs two labels, experience / 100 with grouping and experience % 100,
        // so 12345 shows 123 and 45.
        ViewGroup viewGroup2 = (ViewGroup)this.tavern.findViewById(R.id.quest_details);
        ((TextView)((ViewGroup)viewGroup2.getChildAt(0)).getChildAt(0)).setText((CharSequence)sfApplication.grouped.format(expReward / 100));
        ((TextView)((ViewGroup)viewGroup2.getChildAt(0)).getChildAt(1)).setText((CharSequence)("" + expReward % 100));
        // Field 3 is the gold shown below; the duration is shown as minutes and seconds, so 125
        // becomes 2, a colon, then decimal2's format of 5.
        int money = Integer.parseInt(sfApplication.gameState.quests[n][3]);
        ((TextView)viewGroup2.getChildAt(1)).setText((CharSequence)(genericView.getTxt(102) + ": " + sfApplication.grouped.format(money)));
        ((TextView)viewGroup2.getChildAt(2)).setText((CharSequence)(genericView.getTxt(103) + ": " + questDuration / 60 + ":" + sfApplication.decimal2.format(questDuration % 60)));
        ImageView questItem = (ImageView)this.tavern.findViewById(R.id.quest_item);
        if (sfApplication.gameState.quests[n][5].equals((Object)"")) {
            questItem.setVisibility(View.GONE);
        } else {
            questItem.setOnClickListener(new QuestAcceptListener(this));
            ImageLoadTask imageLoadTask = new ImageLoadTask();
            imageLoadTask.setImageView(questItem);
            // A first questItemInfo field other than "0" is passed on to setGems.
            if (!sfApplication.gameState.questItemInfo[tavernView.getQuestIndex(this.tavern)][0].equals((Object)"0")) {
                imageLoadTask.setGems(true, sfApplication.gameState.questItemInfo[tavernView.getQuestIndex(this.tavern)][0]);
            }
            imageLoadTask.execute(new String[]{sfApplication.gameState.quests[n][5]});
            questItem.setVisibility(View.VISIBLE);
        }
        // Passes the negated duration; the fragment's onPause and onResume call this with 0
        // instead.
        tavernView.updateAdventureBarFor(this.tavern, - 1 * questDuration);
        viewGroup2.setVisibility(View.VISIBLE);
        // A duration equal to the remaining energy still counts as affordable.
        if (questDuration <= sfApplication.gameState.energy) {
            this.tavern.findViewById(R.id.quest_accept).setVisibility(View.VISIBLE);
        } else {
            this.tavern.findViewById(R.id.quest_accept).setVisibility(View.GONE);
        }
    }

    /**
     * The byte argument is ignored.
     */
    public QuestClickListener(tavernView tavernView, byte by) {
        this(tavernView);
    }
}
