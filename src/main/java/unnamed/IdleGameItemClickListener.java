/*
 * Click handler that forwards its game view and the index it was built with to
 * idlegameView.callItemDialog, so each instance stands for one fixed index.
 */
package unnamed;

import android.view.View;

import com.ralletro.shakesfidgetclassic.idlegameView;

public final class IdleGameItemClickListener implements View.OnClickListener {
    private idlegameView gameView;
    private int index;

    public IdleGameItemClickListener(idlegameView itgv, int index) {
        this.gameView = itgv;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        idlegameView.callItemDialog(this.gameView, this.index);
    }
}
