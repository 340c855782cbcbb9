/*
 * Dialog button handler that submits the input field's text to the view.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.EditText;

import com.ralletro.shakesfidgetclassic.genericView;

public final class InputSubmitListener implements OnClickListener {

    private EditText input;
    private genericView view;

    public InputSubmitListener(genericView view, EditText inputText) {
	super();
	this.view = view;
	this.input = inputText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
	// Leading and trailing whitespace is trimmed, so "  abc " is submitted as "abc".
	this.view.submitInput(this.input.getText().toString().trim());
    }
}
