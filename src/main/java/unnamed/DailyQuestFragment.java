/*
 * Builds the tavern daily-quest panel from the shared `sfApplication.gameState.dailyQuest` map,
 * reading the values `dailyquestcounter`, `dailyquesttarget`, `dailyquesttype` and
 * `dailyquestexp`. Whether the counter has reached the target decides three things: whether the
 * claim button is shown, which main text is used and whether `gameState.dailyQuestReady` is set.
 * The quest description is put into the main text's placeholder. A status line shows progress and
 * experience. Everything is read once in `onCreateView`, and nothing here refreshes the view
 * afterwards.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.sfApplication;

public final class DailyQuestFragment extends Fragment {

	/**
	 * Factory method
	 */
	public static DailyQuestFragment newInstance() {
		DailyQuestFragment f = new DailyQuestFragment();
		return f;
	}

	@Override
	public final View onCreateView(LayoutInflater iInflater, ViewGroup iContainer,
			Bundle iSavedInstanceState) {

		View lView = iInflater.inflate(R.layout.fragment_tavern_dailyquest,
				iContainer, false);

		TextView lHeadlineText = (TextView) lView.findViewById(R.id.headline);
		lHeadlineText.setText(genericView.getStringTrimmed("daily quest title"));

		// The claim button is visible only once the counter has reached the target; for example, 3
		// of 3 shows it and 2 of 3 hides it.
		if (sfApplication.gameState.dailyQuest.get("dailyquestcounter") >= sfApplication.gameState.dailyQuest.get("dailyquesttarget")) {
			((Button) lView.findViewById(R.id.button_ok)).setText(genericView.getStringTrimmed("claim dq reward"));
			lView.findViewById(R.id.button_ok).setVisibility(View.VISIBLE);
		} else {
			lView.findViewById(R.id.button_ok).setVisibility(View.GONE);
		}

		String lMainText = "";
		long lDailyQuestKind = sfApplication.gameState.dailyQuest.get("dailyquesttype");

		if (sfApplication.gameState.dailyQuest.get("dailyquestcounter") < sfApplication.gameState.dailyQuest.get("dailyquesttarget")) {
			// Picks one of five unsolved texts from the date part at index 3 taken modulo 5, plus
			// 1, so the keys run from "daily quest text 1" to "daily quest text 5"; for example, a
			// part value of 12 gives 12 % 5 = 2 and selects text 3.
			long lMainTextRandomNumber = sfApplication.dateParts(sfApplication.serverTimeSeconds())[3] % 5;
			lMainText = genericView.getString("daily quest text "
					+ (lMainTextRandomNumber + 1), true);
		} else {
			lMainText = genericView.getString("daily quest solved text", true);
		}

		String lDescripText = "";
		{
			String lDescripKey;
			// Kinds 25 to 45 share one "place" description and fill `%2$s` with location text
			// number kind minus 24, so kind 25 uses location 1 and kind 45 uses location 21. Every
			// other kind uses its own key, and its `%2$s` is replaced with an empty string.
			if ((lDailyQuestKind >= 25) && (lDailyQuestKind <= 45)) {
				lDescripKey = "daily quest description place";
			} else {
				lDescripKey = "daily quest description " + lDailyQuestKind;
			}
			lDescripText = genericView.getStringTrimmed(lDescripKey);
			lDescripText = lDescripText.replace("%1$s",
					"" + sfApplication.gameState.dailyQuest.get("dailyquesttarget"));
			lDescripText = lDescripText.replace("%2$s",
					((lDailyQuestKind >= 25) && (lDailyQuestKind <= 45)) ? genericView
							.getStringTrimmed("quest text location " + (lDailyQuestKind - 24))
							: "");
		}
		// The finished description goes into the main text's `%1$s`. This works for both the
		// solved and the unsolved text.
		lMainText = lMainText.replace("%1$s", lDescripText);

		TextView lQuestText = (TextView) lView.findViewById(R.id.text);
		lQuestText.setText(lMainText);
		genericView.buildSpannedText(lQuestText);

		TextView lStatusLine = (TextView) lView.findViewById(R.id.dq_status);
		// `%1$s` is filled with the counter, `%2$s` with the target, and `%3$s` with the
		// experience in grouped number format.
		lStatusLine.setText(genericView.getStringTrimmed("daily quest bottom line")
				.replace("%1$s",
						"" + sfApplication.gameState.dailyQuest.get("dailyquestcounter"))
				.replace("%2$s",
						"" + sfApplication.gameState.dailyQuest.get("dailyquesttarget"))
				.replace(
						"%3$s",
						sfApplication.grouped.format(sfApplication.gameState.dailyQuest
								.get("dailyquestexp"))));
		genericView.buildSpannedText(lStatusLine);

		// This only ever sets the flag to true; nothing in this class clears it.
		if (sfApplication.gameState.dailyQuest.get("dailyquestcounter") >= sfApplication.gameState.dailyQuest.get("dailyquesttarget")) {
			sfApplication.gameState.dailyQuestReady = true;
		}

		return lView;
	}
}
