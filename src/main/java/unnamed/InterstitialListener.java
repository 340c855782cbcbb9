/*
 * Reacts to AdColony interstitial callbacks for the tavern. A filled request stores the ad in
 * sfApplication.adInterstitial and shows the tavern's flicker box; an unfilled or expiring one
 * hides the box; closing the ad starts a ServerTask with 200.
 */
package unnamed;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.ralletro.shakesfidgetclassic.sfApplication;
import com.ralletro.shakesfidgetclassic.tavernView;

public final class InterstitialListener extends AdColonyInterstitialListener {
  private tavernView    tavern;

  public InterstitialListener(tavernView tavern) {
    super();
    this.tavern = tavern;
  }

  @Override
  public final void onClosed(AdColonyInterstitial ad) {
    new ServerTask(tavern).execute(new Integer[] { Integer.valueOf(200) });
  }

  @Override
  public final void onExpiring(AdColonyInterstitial ad) {
    tavernView.hideFlickerBoxFor(tavern);
    // An expired ad is requested again with this same listener unless the game is editing or
    // tubeOff is set, so the refill cycle stops in those states.
    if (!(sfApplication.gameState.isEditing || sfApplication.tubeOff))
      AdColony.requestInterstitial("YOUR_ADCOLONY_ZONE_ID", this);
  }

  @Override
  public final void onRequestFilled(AdColonyInterstitial ad) {
    sfApplication.adInterstitial = ad;
    tavernView.showFlickerBoxFor(tavern);
  }

  @Override
  public final void onRequestNotFilled(AdColonyZone zone) {
    tavernView.hideFlickerBoxFor(tavern);
  }

}
