/*
 * Drives the stable screen, where the player picks one of four mount offers and can buy, prolong
 * or upgrade a mount. Tapping an offer calls seeMount, which stores the choice in selectedMount,
 * fills in the offer text, plays a sound, highlights the offer and shows or hides the buy button.
 * buyMount sends request 145 with that choice, and refreshView later shows the remembered offer
 * again. onResume sets mountsLocked, which picks between the good and the evil mount sets, and the
 * focus handler runs the arm animation.
 */
package com.ralletro.shakesfidgetclassic;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import unnamed.GameState;
import unnamed.PlainMediaReleaseListener;
import unnamed.ServerTask;

public class stallView extends genericView {
    /**
     * Gold and coin prices, indexed by selectedMount - 1 (mount ids 1 to 4); gold is compared
     * after multiplying by 100, so mount 3 needs 1000 gold units plus 1 coin and mount 4 needs
     * only 25 coins.
     */
    private static final int[] goldPrices = new int[]{1, 5, 10, 0};
    private static final int[] coinPrices = new int[]{0, 0, 1, 25};

    private sfApplication app;

    private AnimationDrawable armAnimation;
    /**
     * Mount id from 1 to 4, set by seeMount and sent by buyMount; it stays 0 until an offer is
     * tapped.
     */
    private int selectedMount;
    /**
     * True selects the good mount set; onResume recomputes it each time the screen resumes.
     */
    private boolean mountsLocked = true;
    /**
     * Once false after a failed animation start, only onCreate turns it back on.
     */
    private boolean animationEnabled = true;
    /**
     * Last tapped offer view, kept so refreshView can redraw it after a purchase.
     */
    private View shownMount;

    @Override
    protected final void initLabels() {
        TextView info = (TextView) findViewById(R.id.general_info);
        info.setText(getStringTrimmed("stable welcome text"));
        buildSpannedText(info);
    }

    @Override
    public void refreshView() {
        // A purchase (145) ends in "screen_home": the loading dialog closes and the chosen mount's
        // offer is shown again, now as owned. dismissDialog throws when dialog 0 is not showing.
        try {
            dismissDialog(0);
        } catch (Exception e) {
        }
        if (shownMount != null) {
            seeMount(shownMount);
        }
    }

    public void buyMount(View v) {
        showDialog(0);
        // Sends the mount from the last seeMount call; the dialog opened above stays up until
        // refreshView dismisses it.
        new ServerTask(this).execute(new Integer[]{145, selectedMount});
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_stall);
        initLabels();
        animationEnabled = true;

        app = (sfApplication) this.getApplication();
        this.getResources();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (armAnimation != null) {
            armAnimation.stop();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.reload);
        // The reload entry is hidden and disabled on this screen.
        item.setVisible(false);
        item.setEnabled(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // A category code below 5 locks the screen to the good mounts, so "3" gives locked and
            // "7" gives unlocked.
            this.mountsLocked = Integer.parseInt(sfApplication.gameState.categoryCodes[1]) < 5;
        } catch (Exception ex) {
            // If the code is missing or not a number, the activity closes; the lines below still
            // run with the previous mountsLocked value.
            this.finish();
        }

        // Same test seeMount uses for the evil set, so the background matches the offers shown.
        if (!mountsLocked && !GameState.isFeature40On()) {
            findViewById(R.id.mainContainer).setBackgroundResource(R.drawable.bg_stall_boese);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ImageView v = (ImageView) findViewById(R.id.stall_arme_image);
        // Shows the static first frame when animations are off app-wide or turned off here after a
        // failure.
        if (sfApplication.animationsOff || !animationEnabled) {
            v.setBackgroundResource(R.drawable.stall_arme_1);
            return;
        }
        if (hasFocus) {
            try {
                v.setBackgroundResource(R.drawable.stall_arme_animation);
                // Stored so onPause and focus loss can stop the animation.
                armAnimation = (AnimationDrawable) v.getBackground();
                armAnimation.start();
            } catch (OutOfMemoryError e) {
                v.setBackgroundResource(R.drawable.stall_arme_1);
                animationEnabled = false;
                System.gc();
            } catch (Exception ex) {
                v.setBackgroundResource(R.drawable.stall_arme_1);
                animationEnabled = false;
                System.gc();
            }
        } else {
            if (armAnimation != null) {
                armAnimation.stop();
            }
            // Detaches the drawable and clears the background while the window lacks focus; the
            // animation is set up again on regaining focus.
            v.getBackground().setCallback(null);
            v.setBackgroundDrawable(null);
        }
    }

    public void seeMount(View v) {
        shownMount = v;

        final ViewGroup parent = (ViewGroup) v.getParent();
        // Position among the parent's children; the loop below treats the first four children as
        // the offers.
        final int idx = parent.indexOfChild(v);

        String offer = "", reducedOffer = "", price = "";
        int soundId = 0;

        // gold price shown for the premium mount, rounded to hundreds for large values
        double fullPrice = Math.floor(GameState.costTable[(int) sfApplication.gameState.levelData[0]] / 5L / 2L);
        if (fullPrice > 9999) {
            fullPrice = Math.floor(fullPrice / 100) * 100;
        }
        fullPrice = fullPrice * 12;

        boolean feature40On = GameState.isFeature40On();
        // The good set maps positions 0 to 3 onto mount ids 3, 1, 2 and 4, while the evil set uses
        // position + 1. Sounds 1 to 4 belong to the good set and 5 to 8 to the evil set.
        if (mountsLocked || feature40On) {
            // good mounts
            switch (idx) {
                case 0:
                    selectedMount = 3;
                    soundId = 3;
                    reducedOffer = "- 30%";
                    price = "10 <gold> + 1 <mushroom>";
                    break;
                case 1:
                    selectedMount = 1;
                    soundId = 1;
                    reducedOffer = "- 10%";
                    price = "1 <gold>";
                    break;
                case 2:
                    selectedMount = 2;
                    soundId = 2;
                    reducedOffer = "- 20%";
                    price = "5 <gold>";
                    break;
                case 3:
                    selectedMount = 4;
                    soundId = 4;
                    reducedOffer = "- 50%";
                    price = "25 <mushroom>";
                    // Only the fourth, coin-priced offer adds a line with the rounded gold amount.
                    offer = getString("stable mount offer premium", true);
                    offer = offer.replace("%1$s", sfApplication.grouped.format(fullPrice / 100));
                    offer = offer.replaceAll("\n", "");
                    offer += " <gold>";
                    break;

            }
        } else {
            // evil mounts
            selectedMount = idx + 1;
            switch (idx) {
                case 0:
                    soundId = 5;
                    reducedOffer = "- 10%";
                    price = "1 <gold>";
                    break;
                case 1:
                    soundId = 6;
                    reducedOffer = "- 20%";
                    price = "5 <gold>";
                    break;
                case 2:
                    soundId = 7;
                    reducedOffer = "- 30%";
                    price = "10 <gold> + 1 <mushroom>";
                    break;
                case 3:
                    soundId = 8;
                    reducedOffer = "- 50%";
                    price = "25 <mushroom>";
                    offer = getString("stable mount offer premium", true);
                    offer = offer.replace("%1$s", sfApplication.grouped.format(fullPrice / 100));
                    offer = offer.replaceAll("\n", "");
                    offer += " <gold>";
                    break;

            }
        }


        String offerStr = this.getString("stable mount offer text", true);
        // Builds keys such as "mount name good 3" from the set and the mount id.
        offerStr = offerStr.replace("%1$s", this.getStringTrimmed((feature40On || mountsLocked ? "mount name good " : "mount name evil ") + selectedMount));
        // The placeholder is matched with its trailing space, so the description ends in a newline
        // instead.
        offerStr = offerStr.replace("%2$s ", this.getStringTrimmed((feature40On || mountsLocked ? "mount text good " : "mount text evil ") + selectedMount) + "\n");
        offerStr = offerStr.replace("%3$s", reducedOffer);
        offerStr = offerStr.replace("%4$s", price);
        offerStr = offerStr.replace("%5$s", offer);
        // Collapses runs of CR and LF, including the blank line left when %5$s is empty, into a
        // single newline.
        offerStr = offerStr.replaceAll("[\n\r]+", "\n");

        offer = offerStr;
        final sfApplication app = this.app;
        if (!sfApplication.soundsMuted) {
            try {
                // Any failure to create or play the sound is ignored, so the offer is still shown.
                MediaPlayer mp = MediaPlayer.create(app, sfApplication.mountRaws[soundId]);
                mp.setOnCompletionListener(new PlainMediaReleaseListener(app));
                mp.start();
            } catch (Exception ex) {
            }
        }

        for (int i = 0; i < 4; i++) {
            if (i == idx) {
                // Only the tapped offer gets an icon, from set B for evil mounts and set A for
                // good mounts; the other three have their backgrounds cleared.
                v.setBackgroundResource(!mountsLocked && !feature40On ? sfApplication.mountIconsB[i] : sfApplication.mountIconsA[i]);
            } else {
                parent.getChildAt(i).setBackgroundResource(0);
            }
        }
        TextView info = (TextView) findViewById(R.id.general_info);
        info.setText(offer);
        buildSpannedText(info);

        // Owned mount id, with 0 meaning none; owning a higher mount than the one shown hides the
        // buy button.
        long mounts = sfApplication.gameState.bonusStats[0];
        if (mounts > selectedMount) {
            findViewById(R.id.button_mount_buy).setVisibility(View.GONE);
        } else {
            // Example: mount 2 needs 500 gold units, so a balance of 499 shows the toast and hides
            // the button.
            if (stallView.goldPrices[selectedMount - 1] * 100 > sfApplication.gameState.expireAt) {
                Toast.makeText(sfApplication.getAppContext(), getStringTrimmed("mount buy error need more gold title"), Toast.LENGTH_SHORT).show();
                findViewById(R.id.button_mount_buy).setVisibility(View.GONE);
            } else {
                if (stallView.coinPrices[selectedMount - 1] > sfApplication.gameState.gemAmount) {
                    Toast.makeText(sfApplication.getAppContext(), getStringTrimmed("mount buy error need more coins title"), Toast.LENGTH_SHORT).show();
                    findViewById(R.id.button_mount_buy).setVisibility(View.GONE);
                } else {
                    // Owning the same mount means prolonging, a lower one means upgrading, and 0
                    // means a new purchase.
                    if (mounts == selectedMount) {
                        ((TextView) findViewById(R.id.button_mount_buy)).setText(getStringTrimmed("stable prolong mount"));
                        findViewById(R.id.button_mount_buy).setVisibility(View.VISIBLE);
                    } else if (mounts > 0 && mounts < selectedMount) {
                        ((TextView) findViewById(R.id.button_mount_buy)).setText(getStringTrimmed("stable upgrade mount"));
                        findViewById(R.id.button_mount_buy).setVisibility(View.VISIBLE);
                    } else {
                        ((TextView) findViewById(R.id.button_mount_buy)).setText(getStringTrimmed("stable purchase mount"));
                        findViewById(R.id.button_mount_buy).setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
