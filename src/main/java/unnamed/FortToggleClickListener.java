/*
 * Click handler that calls fortView.startAttackFor on the stored fort, passing true.
 */
package unnamed;

import android.view.View;
import android.view.View.OnClickListener;

import com.ralletro.shakesfidgetclassic.fortView;

public final class FortToggleClickListener implements OnClickListener {

    private fortView view;

    public FortToggleClickListener(fortView view) {
        super();
        this.view = view;
    }

    public final void onClick(View v) {
        fortView.startAttackFor(this.view, true);
    }
}
