/*
 * Click handler that calls fortView.createUnits on the stored fort.
 */
package unnamed;

import android.view.View;
import android.view.View.OnClickListener;

import com.ralletro.shakesfidgetclassic.fortView;

public final class FortUpdateClickListener implements OnClickListener {

    private fortView view;

    public FortUpdateClickListener(fortView view) {
        super();
        this.view = view;
    }

    public final void onClick(View v) {
        fortView.createUnits(this.view);
    }
}
