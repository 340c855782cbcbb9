/*
 * Runnable that asks the fort to refresh its status bar view.
 */
package unnamed;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.fortView;

public final class FortStatusbarRunnable implements Runnable {

    private fortView view;

    public FortStatusbarRunnable(fortView view) {
        super();
        this.view = view;
    }

    public final void run() {
        // Any exception during the refresh is caught and dropped.
        try {
            this.view.handleFortStatusbar(this.view.findViewById(R.id.fort_statusbar));
        } catch (Exception e) {
        }
    }
}
