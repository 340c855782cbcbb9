/*
 * Click handler for the quest item image: it shows the description of the quest item at the
 * tavern's currently selected quest index, reaching the tavern through the parent
 * QuestClickListener.
 */
package unnamed;

import android.view.View;

import com.ralletro.shakesfidgetclassic.sfApplication;
import com.ralletro.shakesfidgetclassic.tavernView;

final class QuestAcceptListener
implements View.OnClickListener {
    private QuestClickListener parent;

    QuestAcceptListener(QuestClickListener questClickListener) {
        this.parent = questClickListener;
    }

    public final void onClick(View view) {
        this.parent.tavern.showItemDesc(sfApplication.gameState.questItems[tavernView.getQuestIndex(this.parent.tavern)], new int[]{0, -1}, false, -1, false, -1);
    }
}
