/*
 * Click handler that shows a short toast with the text of one birthday subscription offer and
 * today's lucky turn count filled in.
 */
package unnamed;

import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.sfApplication;

public final class BirthdayOfferToastListener implements OnClickListener {
    private genericView view;
    private int offerIndex;

    public BirthdayOfferToastListener(genericView view, int offerIndex) {
	super();
	this.view = view;
	this.offerIndex = offerIndex;
    }

    @Override
    public final void onClick(View v) {
	// offerIndex counts from zero but the string keys count from one, so index 0 reads "birthday
	// subscription offer popup 1".
	String tip = genericView.getString("birthday subscription offer popup " + (offerIndex + 1), true, false);
	tip = tip.replace("%1$s", Integer.toString(sfApplication.gameState.luckyTurnsToday));
	// The text may hold HTML markup, so it is parsed and flattened to plain text before the toast
	// shows it.
	Toast.makeText(view, Html.fromHtml(tip).toString(), Toast.LENGTH_SHORT).show();
    }
}
