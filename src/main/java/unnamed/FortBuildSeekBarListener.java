/*
 * Drives the fort's work seek bar and the description text under it. configure sets the mode,
 * template and building index that onProgressChanged reads, so it must run before any progress
 * change arrives. In "BUILD" mode each move rewrites the text with unit count, costs and time
 * scaled by the chosen quantity, and it shows the second build button only when wood and stone
 * cover the cost. In any other mode the text gives the unit count plus strategy advice built from
 * tier lookups, and configure paints the bar with a colour gradient.
 */
package unnamed;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.fortView;
import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.sfApplication;

public final class FortBuildSeekBarListener implements OnSeekBarChangeListener {
    /**
     * Row into the fort's researchCosts table. Column 0 is a time in seconds, columns 1 to 3 are
     * costs, and columns 2 and 3 are checked against wood and stone.
     */
    public int buildingIndex;
    private fortView fort;
    /**
     * Message with placeholders %1$s to %5$s that onProgressChanged fills on each change.
     */
    private String template;
    private String type;
    /**
     * Looked up once in the constructor and reused on every progress change.
     */
    private final TextView descView;

    private FortBuildSeekBarListener(fortView fort) {
        super();
        this.fort = fort;
        this.descView = (TextView) this.fort.findViewById(R.id.fort_bld_desc2);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {
        // The minimum quantity is 1. Setting progress to 1 triggers another callback, which then
        // rewrites the text.
        if (progress <= 0) {
            seekBar.setProgress(1);
        } else if (progress > 0) {
            if (this.type.equals("BUILD")) {
                // Each cost is multiplied by the quantity. For example, progress 3 gives the
                // plural unit text with "3", three times each of columns 1 to 3, and column 0
                // times 3 as elapsed time, so 120 s becomes 360 s, shown as "06:00".
                this.descView.setText(this.template.replace("%1$s", genericView.getStringTrimmed("units_" + (this.buildingIndex + 1) + (progress > 1 ? "_plural" : "_singular")).replace("%1$s", "" + progress)).replace("%2$s", sfApplication.grouped.format((long) (this.fort.gameData.researchCosts[this.buildingIndex][1] * progress))).replace("%3$s", sfApplication.grouped.format((long) (this.fort.gameData.researchCosts[this.buildingIndex][2] * progress))).replace("%4$s", sfApplication.grouped.format((long) (this.fort.gameData.researchCosts[this.buildingIndex][3] * progress))).replace("%5$s", DateUtils.formatElapsedTime((long) (this.fort.gameData.researchCosts[this.buildingIndex][0] * progress))));
                int[] resources = this.fort.gameData.researchCosts[this.buildingIndex];
                genericView.buildSpannedText(this.descView);
                // Both the wood and the stone checks must pass. Each resource amount is the first
                // int of its intValues entry, and column 1 is not checked here.
                if (resources[2] * progress <= this.fort.intValues.get(this.fort.keyPrefix + "wood")[0] && resources[3] * progress <= this.fort.intValues.get(this.fort.keyPrefix + "stone")[0]) {
                    this.fort.findViewById(R.id.fort_bld_button_2).setVisibility(View.VISIBLE);
                } else {
                    this.fort.findViewById(R.id.fort_bld_button_2).setVisibility(View.GONE);
                }
            } else {
                String hint;
                String advice;
                // A negative tier means no advice is added. Otherwise the tier picks the popup
                // text, and computeTierFor with selector 0, 1 or 2 picks the winning chance, loot
                // and soldier loss lines.
                int rating = fortView.getUnitTier(this.fort, progress);
                if (rating >= 0) {
                    advice = genericView.getString("strategy_advice_popup_" + rating, true);
                    advice = advice.replace("%1$s", genericView.getString("strategy_advice_winning_chance_" + fortView.computeTierFor(this.fort, progress, 0), true));
                    advice = advice.replace("%2$s", genericView.getString("strategy_advice_possible_loot_" + fortView.computeTierFor(this.fort, progress, 1), true));
                    hint = "\n\n" + advice.replace("%3$s", genericView.getString("strategy_advice_soldier_loss_" + fortView.computeTierFor(this.fort, progress, 2), true));
                } else {
                    hint = "";
                }
                // This mode always uses the units_1 strings. %2$s comes from the second int of the
                // "units" entry.
                this.descView.setText(this.template.replace("%1$s", genericView.getStringTrimmed("units_1" + (progress > 1 ? "_plural" : "_singular")).replace("%1$s", "" + progress)).replace("%2$s", "" + this.fort.intValues.get("units")[1]) + hint);
                genericView.buildSpannedText(this.descView);
            }
        }
    }

    /**
     * Must be called before the bar's progress changes. "BUILD" restores the stock progressbar
     * drawable and returns without reading colorStops.
     */
    public final void configure(int pos, String messageFormat, String type, int[] colorStops) {
        this.buildingIndex = pos;
        this.template = messageFormat;
        this.type = type;
        if (type.equals("BUILD")) {
            fortView.getWorkSeekBar(this.fort).setProgressDrawable(this.fort.getResources().getDrawable(R.drawable.progressbar));
            return;
        }
        // other modes paint the bar with a gradient of the given colours
        Rect bounds = fortView.getWorkSeekBar(this.fort).getProgressDrawable().getBounds();
        // GradientDrawable needs at least two colours. A single stop is doubled into a solid bar,
        // and an empty array falls back to {-1, -1}.
        if (colorStops.length < 2) {
            if (colorStops.length == 1) {
                colorStops = new int[]{colorStops[0], colorStops[0]};
            } else {
                colorStops = new int[]{-1, -1};
            }
        }
        GradientDrawable progressGradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colorStops);
        // Shape 0 is GradientDrawable.RECTANGLE.
        progressGradient.setShape(0);
        progressGradient.setBounds(bounds);
        // The gradient is the background layer and a fully transparent ColorDrawable is the
        // progress layer, so the whole track shows the gradient whatever the progress.
        LayerDrawable progressDrawable = new LayerDrawable(new Drawable[]{progressGradient, new ColorDrawable(0)});
        progressDrawable.setId(0, android.R.id.background);
        progressDrawable.setId(1, android.R.id.progress);
        fortView.getWorkSeekBar(this.fort).setProgressDrawable(progressDrawable);
    }

    /**
     * Delegates to the private constructor.
     */
    public FortBuildSeekBarListener(fortView fort, byte b) {
        this(fort);
    }
}
