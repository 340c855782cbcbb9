/*
 * Shows the tavern barkeeper panel. A mode string from the fragment arguments picks between a
 * locked notice and the beer offer, and for the offer the game state picks one of three panels:
 * too much drunk, too healthy, or buy. The layout holds all four panels; onCreateView fills the
 * chosen one's texts, makes it visible, then fills or hides the bottom line. Special event texts
 * come from displayTag, with tag 5 passed through replaceYearPlaceholder.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.sfApplication;

import java.util.Calendar;

public final class BarkeeperFragment extends Fragment {
  private String  what;

  /**
   * Keeps the mode in the argument bundle, which Android keeps when it recreates the fragment;
   * onCreate reads it back under the same key.
   */
  public static BarkeeperFragment   newInstance(String what) {
    BarkeeperFragment f = new BarkeeperFragment();
    Bundle        args  = new Bundle();
    args.putString("what",what);
    f.setArguments(args);
    return f;
  }

  /**
   * Replaces every "9" and every "10" in the text with the current calendar year minus 2009; the
   * pattern is a regex alternation, so each occurrence is replaced separately, and "9 years" with
   * a count of 12 becomes "12 years".
   */
  private static String replaceYearPlaceholder(String text) {
    Calendar calendar   = Calendar.getInstance();
    int year            = calendar.get(Calendar.YEAR) - 2009;
    String yearString   = Integer.toString(year);
    return text.replaceAll("9|10", yearString);
  }

  @Override
  public final void onCreate(Bundle savedState) {
    super.onCreate(savedState);
    what  = getArguments().getString("what");
  }

  @Override
  public final View onCreateView(LayoutInflater i, ViewGroup container, Bundle savedState) {
    View            v;
    ViewGroup       container2;
    String          s1;
    boolean         canDrink;
    boolean         hasSub;

    v         = i.inflate(R.layout.fragment_tavern_barkeeper, container, false);
    canDrink  = true;
    // Drinking is blocked once minEnergy reaches pageLimit: 10 of 10 selects the too-much panel,
    // while 7 of 10 falls through to the energy check.
    if (sfApplication.gameState.minEnergy >= sfApplication.gameState.pageLimit)
      canDrink = false;
    hasSub = false;
    // A subscription counts only while lastSeenTime is nonzero and still in the future; a zero
    // lastSeenTime never counts.
    if (sfApplication.gameState.lastSeenTime != 0 && sfApplication.isInFuture(sfApplication.gameState.lastSeenTime))
      hasSub = true;
    // The locked mode skips every beer check and shows only texts 9462 and 9463, with each # in
    // the body turned into a line break.
    if (what.equals("klo_locked")) {
      container2  = (ViewGroup)v.findViewById(R.id.klo_locked);
      ((TextView)container2.findViewById(R.id.headline)).setText(genericView.getTxt(9462));
      ((TextView)container2.findViewById(R.id.text)).setText(genericView.getTxt(9463).replace("#","\n"));
    }
    else {
      if (!canDrink) {
        container2                                = (ViewGroup)v.findViewById(R.id.toomuch_beer);
        ((TextView)container2.findViewById(R.id.headline)).setText(genericView.getTxt(187));
        ((TextView)container2.findViewById(R.id.text)).setText(genericView.getTxt(189));
      }
      else if (sfApplication.gameState.energy > 4800) {
        // Energy above 4800 shows the too-healthy panel; 4800 itself still reaches the buy panel.
        container2 = (ViewGroup)v.findViewById(R.id.no_beer);
        // A displayTag other than "0" selects special texts keyed by its parsed value; a tag that
        // is not a number throws inside the try, and the panel keeps its layout texts.
        if (!sfApplication.gameState.displayTag.equals(Integer.toString(0))) {
          try {
            ((TextView)container2.findViewById(R.id.headline)).setText(sfApplication.gameState.displayTag.equals(Integer.toString(5)) ? replaceYearPlaceholder(genericView.getStringTrimmed("barkeeper title special " + Integer.parseInt(sfApplication.gameState.displayTag))) : genericView.getStringTrimmed("barkeeper title special " + Integer.parseInt(sfApplication.gameState.displayTag)));
            ((TextView)container2.findViewById(R.id.text)).setText(sfApplication.gameState.displayTag.equals(Integer.toString(5)) ? replaceYearPlaceholder(genericView.getStringTrimmed("barkeeper text too healthy special " + Integer.parseInt(sfApplication.gameState.displayTag))) : genericView.getStringTrimmed("barkeeper text too healthy special " + Integer.parseInt(sfApplication.gameState.displayTag)));
          }
          catch (Exception ex) {
          }
        }
        else {
          // Without a special tag, an oktoberfestInfo of exactly "1" picks the beer-fest texts;
          // any other value picks texts 191 and 192.
          if (sfApplication.gameState.oktoberfestInfo.equals("1")) {
            ((TextView)container2.findViewById(R.id.headline)).setText(genericView.getStringTrimmed("barkeeper title too healthy beer fest"));
            ((TextView)container2.findViewById(R.id.text)).setText(genericView.getStringTrimmed("barkeeper text too healthy beer fest"));
          }
          else {
            ((TextView)container2.findViewById(R.id.headline)).setText(genericView.getTxt(191));
            ((TextView)container2.findViewById(R.id.text)).setText(genericView.getTxt(192));
          }
        }
      }
      else {
        container2  = (ViewGroup)v.findViewById(R.id.drink_beer);
        // The button starts with the paid label and switches to the free label when a subscription
        // is active or the tag is 11.
        s1  = genericView.getStringTrimmed("buy beer ok paid");
        if (hasSub || sfApplication.gameState.displayTag.equals(Integer.toString(11))) {
          s1  = genericView.getStringTrimmed("buy beer ok free");
        }
        ((TextView)container2.findViewById(R.id.button_ok)).setText(s1);
        // Spans are built from the text just set, so this must follow setText; the beer-fest
        // branch below sets the button text again after this call.
        genericView.buildSpannedText(((TextView)container2.findViewById(R.id.button_ok)));
        if (!sfApplication.gameState.displayTag.equals(Integer.toString(0))) {
          try {
            ((TextView)container2.findViewById(R.id.headline)).setText(sfApplication.gameState.displayTag.equals(Integer.toString(5)) ? replaceYearPlaceholder(genericView.getStringTrimmed("barkeeper title special " + Integer.parseInt(sfApplication.gameState.displayTag))) : genericView.getStringTrimmed("barkeeper title special " + Integer.parseInt(sfApplication.gameState.displayTag)));
            ((TextView)container2.findViewById(R.id.text)).setText(sfApplication.gameState.displayTag.equals(Integer.toString(5)) ? replaceYearPlaceholder(genericView.getStringTrimmed("barkeeper text can buy special " + Integer.parseInt(sfApplication.gameState.displayTag))) : genericView.getStringTrimmed("barkeeper text can buy special " + Integer.parseInt(sfApplication.gameState.displayTag)));
          }
          catch (Exception ex) {
          }
        }
        else {
          if (sfApplication.gameState.oktoberfestInfo.equals("1")) {
            ((TextView)container2.findViewById(R.id.headline)).setText(genericView.getStringTrimmed("barkeeper title can buy beer fest"));
            ((TextView)container2.findViewById(R.id.text)).setText(genericView.getStringTrimmed("barkeeper text can buy beer fest"));
            ((TextView)container2.findViewById(R.id.button_ok)).setText(genericView.getStringTrimmed("buy beer ok free"));
          }
          else {
            // With a subscription, the body shows the lastSeenTime date in place of %1$s; the
            // value is in seconds, so it is scaled to milliseconds and shifted by timeOffset
            // before formatting.
            if (hasSub)
              ((TextView)container2.findViewById(R.id.text)).setText(genericView.getStringTrimmed("barkeeper text can buy from subscription").replace("%1$s", GameState.formatDateTime(sfApplication.gameState.lastSeenTime * 1000L + sfApplication.gameState.timeOffset)));
            else
              ((TextView)container2.findViewById(R.id.text)).setText(genericView.getTxt(188));
            ((TextView)container2.findViewById(R.id.headline)).setText(genericView.getTxt(186));
            ((TextView)container2.findViewById(R.id.label_185)).setText(genericView.getTxt(185));
          }
        }
      }
    }
    // Every branch assigns container2, so the chosen panel is revealed here.
    container2.setVisibility(View.VISIBLE);
    // The bottom line puts minEnergy in %1$s, pageLimit in %2$s and the same lastSeenTime date in
    // %3$s, and uses the subscription wording when hasSub holds; the locked mode hides it.
    if (what.equals("klo_locked"))
      v.findViewById(R.id.amount_bought).setVisibility(View.GONE);
    else
      ((TextView)v.findViewById(R.id.amount_bought)).setText(genericView.getStringTrimmed(hasSub ? "beer offer bottom line with subscription" : "beer offer bottom line").replace("%1$s", "" + sfApplication.gameState.minEnergy).replace("%2$s", "" + sfApplication.gameState.pageLimit).replace("%3$s", GameState.formatDateTime(sfApplication.gameState.lastSeenTime * 1000L + sfApplication.gameState.timeOffset)));
    return v;
  }
}
