/*
 * Builds the tavern toilet screen once from the string map gameState.toiletData. It shows the aura
 * level, the tank filling as text and as a drawable level, and a full marker. When the map records
 * an added item, it marks the tavern as animating, plays the flush animation unless animations are
 * off, and clears that record.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.sfApplication;
import com.ralletro.shakesfidgetclassic.tavernView;

public final class ToiletFragment extends Fragment {

    public static ToiletFragment newInstance() {
        ToiletFragment fragment = new ToiletFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tavern_toilet, container, false);

        TextView toilet_aura = (TextView) rootView.findViewById(R.id.toilet_aura);
        toilet_aura.setText(sfApplication.formatSafe(genericView.getStringTrimmed("toilet aura") + "\n" + sfApplication.gameState.toiletData.get("toiletLevel"), new Object[0]));
        // Screens taller than 480 px get the full hint with a percentage; smaller ones show only
        // exp/max.
        if (sfApplication.displayMetrics.heightPixels > 480) {
            float userToiletExp = Float.parseFloat(sfApplication.gameState.toiletData.get("toiletExp"));
            float userToiletMaxExp = Float.parseFloat(sfApplication.gameState.toiletData.get("toiletMaxExp"));
            // For example, 30 of 120 exp gives 25; parseFloat throws on a missing or non-numeric
            // value.
            float percentage = Math.round(userToiletExp / userToiletMaxExp * 100);
            String toiletfillingStatus = genericView.getStringTrimmed("toilet tank hint");
            // Placeholders are replaced as plain text, so the raw exp strings appear exactly as
            // stored.
            toiletfillingStatus = toiletfillingStatus.replace("%1$s", sfApplication.gameState.toiletData.get("toiletExp"));
            toiletfillingStatus = toiletfillingStatus.replace("%2$s", sfApplication.gameState.toiletData.get("toiletMaxExp"));
            toiletfillingStatus = toiletfillingStatus.replace("%3$s", Math.round(percentage) + "");

            TextView toilet_filling_status = (TextView) rootView.findViewById(R.id.toilet_filling_status);
            toilet_filling_status.setText(toiletfillingStatus);
        } else {
            TextView toilet_filling_status = (TextView) rootView.findViewById(R.id.toilet_filling_status);
            toilet_filling_status.setText(sfApplication.gameState.toiletData.get("toiletExp") + "" + "/" + sfApplication.gameState.toiletData.get("toiletMaxExp"));
        }

        ImageView filling_img = (ImageView) rootView.findViewById(R.id.toilet_filling);
        // Drawable levels run from 0 to 10000, so 30 of 120 sets 2500.
        filling_img.getDrawable().setLevel(Math.round(Float.parseFloat(sfApplication.gameState.toiletData.get("toiletExp")) / Float.parseFloat(sfApplication.gameState.toiletData.get("toiletMaxExp")) * 10000));

        // Any present value other than "0" or "false" counts as full; a missing key hides the
        // marker but keeps its space.
        if (sfApplication.gameState.toiletData.get("isFull") != null && !sfApplication.gameState.toiletData.get("isFull").equals("0") && !sfApplication.gameState.toiletData.get("isFull").equals("false")) {
            rootView.findViewById(R.id.toilet_status).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.toilet_status).setVisibility(View.INVISIBLE);
        }

        // Show toilet animation
        if (sfApplication.gameState.toiletData.get("itemAdded") != null && Integer.parseInt(sfApplication.gameState.toiletData.get("itemAdded")) >= 0) {
            // Reached only when itemAdded is present and non-negative; a non-numeric value throws
            // in the check above.
            tavernView.getInstance().setToiletAnimating(true);
            if (!sfApplication.animationsOff) {
                ((ImageView) rootView.findViewById(R.id.toilet_effects)).setImageResource(R.drawable.bowl_flush_6);
                rootView.findViewById(R.id.toilet_effects).startAnimation(tavernView.getInstance().flushAnimation);
            }
            // Cleared whether or not the animation played.
            sfApplication.gameState.clearToiletItemAdded();
        }

        return rootView;
    }
}
