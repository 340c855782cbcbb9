/*
 * Confirms a typed name. The trimmed input goes into sfApplication.inviteName, and when it is not
 * empty the parent shows dialog 0 and a ServerTask runs with the single Integer 613.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.sfApplication;

public final class NameInputConfirmListener implements DialogInterface.OnClickListener
{
    private genericView parentView;
    private EditText nameInput;

    public NameInputConfirmListener(genericView parent, EditText input)
    {
        parentView = parent;
        nameInput = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        sfApplication.inviteName = nameInput.getText().toString().trim();
        // A blank name is stored as empty and starts no task.
        if (!sfApplication.inviteName.equals(""))
        {
            parentView.showDialog(0);
            new ServerTask(parentView).execute(new Integer[] { Integer.valueOf(613) });
        }
    }
}
