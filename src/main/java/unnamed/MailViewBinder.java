/*
 * Binds mail list rows: the subject view gets its text and is passed to buildSpannedText, while
 * returning false for any other view lets SimpleAdapter bind it in its default way.
 */
package unnamed;

import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.mailView;

public final class MailViewBinder implements SimpleAdapter.ViewBinder {
	public MailViewBinder(mailView mailScreen) {
	}
	
	@Override
	public final boolean setViewValue(View view, Object data, String textRepresentation) {
		if (view.getId() == R.id.mail_betreff) {
			((TextView) view).setText(textRepresentation);
			genericView.buildSpannedText((TextView) view);
			return true;
		}
		return false;
	}

}
