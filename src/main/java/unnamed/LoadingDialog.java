/*
 * Loading dialog with a fixed theme whose spinner rotates only while the dialog has window focus.
 * The caller must set a content view containing R.id.spinner before focus changes.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.genericView;

public final class LoadingDialog extends Dialog {
    public LoadingDialog(genericView view, Context context, int title) {
        super(context, R.style.loadingDialogTheme);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            this.findViewById(R.id.spinner).startAnimation(genericView.app.rotateAnim);
        } else {
            this.findViewById(R.id.spinner).clearAnimation();
        }
    }
}
