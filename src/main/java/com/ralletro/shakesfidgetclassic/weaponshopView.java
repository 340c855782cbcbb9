/*
 * Runs the weapon shop screen (shopType 2; other values pick the magic-shop images and requests).
 * It also hosts the witch view and animates the shopkeeper. onCreate sets the layout, labels and
 * blacksmith button, and replaces the static item listeners. onNewIntent stores an "action" that
 * onResume replays through onGameEvent, which swaps fragments in R.id.container between the shop
 * item list and the inventory/witch pair. onResume then picks a day or night shopkeeper background
 * from the clock and starts a static ShopKeeperTimer by day, which onPause and switchBGs cancel.
 * Buttons send numbered requests through ServerTask after showing dialog 0.
 */
package com.ralletro.shakesfidgetclassic;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.format.Time;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import unnamed.CharItemsFragment;
import unnamed.ServerTask;
import unnamed.SplashTextClickListener;
import unnamed.WitchFragment;
import unnamed.ShopItemClickListener;
import unnamed.ShopItemSelectListener;
import unnamed.ShopItemsFragment;
import unnamed.ShopKeeperTimer;

public class weaponshopView extends genericView {
   /**
    * Looked up in onResume. Its tag "tag" or "nacht" later picks the background in switchBGs and
    * decides whether the timer restarts.
    */
   private View shopAnimView;
   /**
    * Set only through setBlinkAnim and cleared on every resume and background switch.
    * onWindowFocusChanged starts or stops it only while it is non-null.
    */
   private AnimationDrawable blinkAnim;
   /**
    * Static, so it outlives one activity instance. Each start site cancels the old timer first, so
    * this class keeps at most one running.
    */
   private static ShopKeeperTimer bgSwitchTimer;
   /**
    * Filled from a "screen_hexe_showPotion|<value>" event and otherwise left unchanged.
    */
   public static String pendingPotion="";
   protected int shopType=2; //1 = Zauberladen, 2 = Waffenladen
   /**
    * Place that onGameEvent runs on every onResume. It starts as "init" and is only replaced by a
    * new intent's "action" extra, so the last delivered action is replayed on each resume.
    */
   private String pendingAction="init";

   /**
    * Returns the listener built by the most recent onCreate of any instance, because the field is
    * static.
    */
   public static ShopItemClickListener getInventoryListener() {
      return inventoryListener;
   }
   private static ShopItemClickListener inventoryListener;

    public static ShopItemSelectListener getHexeListener() {
        return hexeListener;
    }

    private static ShopItemSelectListener hexeListener;

    public static AnimationDrawable getBlinkAnim(weaponshopView sfapp) {
		return sfapp.blinkAnim;
	}

	/**
	 * Returns the animation it stored so a caller can assign and use it in one expression.
	 */
	public static AnimationDrawable setBlinkAnim(weaponshopView sfapp, AnimationDrawable blinkAnim2) {
		sfapp.blinkAnim = blinkAnim2;
		return blinkAnim2;
	}

	public static View getShopAnimView(weaponshopView sfapp) {
		return sfapp.shopAnimView;
	}

    /**
     * The null check lets this run on a layout that has no splash text view.
     */
    public final void hideSplashText() {
            View text = this.findViewById(R.id.splashtext);
            if (text != null) {
                text.setVisibility(View.GONE);
            }
    }

    @Override
    public final  void onGameEvent(String place) {
		// Each event first hides both item descriptions and shows the description scroller. The
		// witch branch then hides the scroller again.
		super.onGameEvent(place);
            this.findViewById(R.id.item_desc).setVisibility(View.GONE);
            this.findViewById(R.id.item_desc_own).setVisibility(View.GONE);
            this.findViewById(R.id.itemdesc_scroller).setVisibility(View.VISIBLE);


        if (place.equals("init")) {
            this.findViewById(R.id.shop_special).setVisibility(View.GONE);

            // serverNumber must be a decimal string. parseInt throws otherwise, and this branch
            // catches nothing.
            int worldId = Integer.parseInt(sfApplication.gameState.serverNumber);
            // The overlay needs level (levelData[0]) of at least 50 and one of the listed worlds. Everywhere
            // else it stays hidden by the line above.
            if (sfApplication.gameState.levelData[0]>=50) {
                switch (worldId) {
                    case 10:
                    case 11:
                    case 9:
                    case 8:
                    case 7:
                    case 6:
                    case 5:
                    case 2:
                        ImageView shopspec = (ImageView) this.findViewById(R.id.shop_special);
                        // The weapon shop gets the "shakes" overlay and every other shop type the
                        // "fidget" one.
                        if (shopType == 2) {
                            shopspec.setImageResource(R.drawable.epics_overlay_shakes);
                        } else {
                            shopspec.setImageResource(R.drawable.epics_overlay_fidget);
                        }
                        shopspec.setVisibility(View.VISIBLE);
                }
            }
        }

        // While the witch fragment is visible, a rebuild request or the "init" that a resume replays
        // becomes a witch refresh. The shop data is then not rebuilt, and the existing fragments are
        // re-attached below.
        if ((place.equals("rebuildInventoryDependencies") || place.equals("init"))
            && getSupportFragmentManager().findFragmentByTag("hexe")!=null
            && getSupportFragmentManager().findFragmentByTag("hexe").isVisible()) {

            place = "screen_hexe_update";
        }

        // Rebuilds the shop data for this screen's type before the fragment is recreated further
        // down.
        if (place.equals("rebuildInventoryDependencies")) {
            if (this.shopType==2) {
                sfApplication.gameState.rebuildWeaponShop();
            } else {
                sfApplication.gameState.rebuildMagicShop();
            }
        }

        // IN DIE HEXE
        if (place.startsWith("screen_hexe")) {
            try {
                // Copies the shared game state into this screen's field before the witch fragments
                // are (re)built.
                this.gameState = sfApplication.gameState;
                this.selectedTab = 7;
                this.findViewById(R.id.itemdesc_scroller).setVisibility(View.GONE);
                TextView shopText = (TextView) this.findViewById(R.id.splashtext);

                // Splash text order: a finished witch comes first, then code "-1" (brewing), then
                // the requested name formatted into text 9907. A '#' in these texts becomes a line
                // break.
                if (sfApplication.gameState.eventHandler.isActive()) {
                    shopText.setText(this.getTxt(9908).replace("#", "\n"));
                } else {
                    if (sfApplication.gameState.eventHandler.code.equals("-1")) {
                        shopText.setText(this.getTxt(9913).replace("#", "\n"));
                    } else {
                        shopText.setText(sfApplication.formatSafe(this.getTxt(9907).replace("#", "\n"), new Object[]{sfApplication.gameState.eventHandler.text}));
                    }
                }
                // Only the plain "screen_hexe" event shows the splash text and makes it clickable.
                // The update variants just refresh its text.
                if (place.equals("screen_hexe")) {
                    shopText.setVisibility(View.VISIBLE);
                    shopText.setOnClickListener(new SplashTextClickListener(this));
                }

                // "screen_hexe" puts the inventory in the container, stacks the witch fragment on
                // top and records a back-stack entry, so Back returns to the shop list. Any other
                // witch event detaches and re-attaches both tagged fragments to rebuild their
                // views with current data. If either tag is missing, the exception is swallowed by
                // the catch.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (place.equals("screen_hexe")) {
                    transaction.replace(R.id.container, CharItemsFragment.newInstance(), "inv");
                    transaction.add(R.id.container, WitchFragment.newInstance(), "hexe");
                    transaction.addToBackStack("wurst");
                } else {
                    transaction.detach(getSupportFragmentManager().findFragmentByTag("inv"));
                    transaction.detach(getSupportFragmentManager().findFragmentByTag("hexe"));
                    transaction.attach(getSupportFragmentManager().findFragmentByTag("inv"));
                    transaction.attach(getSupportFragmentManager().findFragmentByTag("hexe"));
                }
                // Allows committing after the activity state was saved, where a plain commit would
                // throw. The change may then be lost on restore.
                transaction.commitAllowingStateLoss();

                // For example "screen_hexe_showPotion|12" splits into ["screen_hexe_showPotion",
                // "12"] and stores "12". Without a '|', pendingPotion keeps its old value. The
                // fragments are already committed before this runs.
                if (place.startsWith("screen_hexe_showPotion")) {
                    String[] checkArgs = place.split("\\|");
                    if (checkArgs.length > 1) {
                        pendingPotion = checkArgs[1];
                    }
                }

            } catch (Exception e) {
            }

        } else if (!place.equals("resume")) {
            try {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, ShopItemsFragment.newInstance());
                transaction.commitAllowingStateLoss();
            } catch (Exception e) {
            }
        }
	}

    public void gotoHexe(View view) {
        // Taps are ignored below level (levelData[0]) 66. onResume hides the witch button for shopType 1 at
        // the same threshold.
        if (sfApplication.gameState.levelData[0] < 66) {
            return;
        }
		// Dialog 0 is shown before request 322 is sent, and nothing here dismisses it.
		showDialog(0);
		new ServerTask(this).execute(new Integer[]{Integer.valueOf(322)});
	}

    @Override
	public void hideMe(View v)
    {
		this.findViewById(R.id.item_desc).setVisibility(View.GONE);
		this.findViewById(R.id.item_desc_own).setVisibility(View.GONE);
	}

    @Override
    public void onBackPressed() {
        // Hides the splash text before Back pops the witch entry, so it does not stay over the
        // shop list.
        hideSplashText();
        super.onBackPressed();
    }

    @Override
    protected final void initLabels() {
        ((Button) this.findViewById(R.id.button_charitems)).setText(getTxt(168));
        // Only the blacksmith button is null-checked. The other two buttons must exist in the
        // layout.
        Button schmied = (Button) this.findViewById(R.id.button_schmied);
        if (schmied!=null) {
            schmied.setText(getStringTrimmed("navigation_button_blacksmith"));
        }
        ((Button) this.findViewById(R.id.button_zurHexe)).setText(getStringTrimmed("navigation button witch"));
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.screen_waffenladen);


        this.initLabels();

        this.shopType=2;
        // checkBlacksmith(true) alone decides whether the blacksmith button is shown.
        if (this.checkBlacksmith(true)) {
            this.findViewById(R.id.button_schmied).setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.button_schmied).setVisibility(View.GONE);
        }

        // Assigns the static fields, so screens created earlier now share these listeners bound to
        // this instance.
        this.inventoryListener = new ShopItemClickListener(this, (byte)0);
        this.hexeListener = new ShopItemSelectListener(this, (byte)0);
	}

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // An intent without extras or without "action" keeps the previous pending action, which
        // the next onResume replays.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String work = bundle.getString("action");
            if (work != null) {
                pendingAction = work;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the timer and animations so they don't run while the screen is hidden.
        if (bgSwitchTimer != null) {
            bgSwitchTimer.cancel();
        }
        if (this.blinkAnim != null) {
            this.blinkAnim.stop();
        }
        if (this.shopType==1) {
            // The magic shop also stops its book animation. A missing view or a background that is
            // not an AnimationDrawable is ignored.
            try {
                View shopkeper = findViewById(R.id.shop_zauberbuch_anim);
                ((AnimationDrawable) shopkeper.getBackground()).stop();
            } catch (Exception e) {}
        }

		this.findViewById(R.id.item_desc).setVisibility(View.GONE);
		this.findViewById(R.id.item_desc_own).setVisibility(View.GONE);
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The reload entry is hidden and disabled on this screen before the base class prepares
        // the rest.
        menu.findItem(R.id.reload).setVisible(false).setEnabled(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The magic shop hides the book and witch button below level 66, matching the check in
        // gotoHexe.
        if (this.shopType==1 && sfApplication.gameState.levelData[0] < 66) {
            this.findViewById(R.id.shop_zauberbuch).setVisibility(View.GONE);
            this.findViewById(R.id.button_zurHexe).setVisibility(View.GONE);
        }

        // Runs before the shopkeeper view is looked up, so the fragments are in place first.
        this.onGameEvent(this.pendingAction);
        if (bgSwitchTimer != null) {
            bgSwitchTimer.cancel();
        }

        this.shopAnimView = this.findViewById(R.id.shop_haendler_anim);

        Time time = new Time();
        time.setToNow();

        if (this.shopType==1) {
            // Night covers hours 23 and 0 to 6. For example 6:59 gives the night image and 7:00
            // the day one.
            if (time.hour == 23 || time.hour <= 6) { //if night
                this.shopAnimView.setTag("nacht");
                this.shopAnimView.setBackgroundResource(R.drawable.bg_zaubershop_haendler_nacht);
            } else { //if day
                this.shopAnimView.setTag("tag");
                this.shopAnimView.setBackgroundResource(R.drawable.bg_zaubershop_haendler_verkauf);
            }
        } else {
            if (time.hour == 23 || time.hour <= 6) { //if night
                this.shopAnimView.setTag("nacht");
                this.shopAnimView.setBackgroundResource(R.drawable.bg_shop_haendler_nacht);
            } else { //if day
                this.shopAnimView.setTag("tag");
                this.shopAnimView.setBackgroundResource(R.drawable.bg_shop_haendler_tag);
            }
        }

        // The background timer runs only by day and only when animations are enabled.
        if (this.shopAnimView.getTag().equals("tag") && !sfApplication.animationsOff) {
            bgSwitchTimer = new ShopKeeperTimer(this, this.shopType);
            bgSwitchTimer.start();
        }
        this.blinkAnim = null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
        // With animations off, focus changes leave all animations alone.
        if (!sfApplication.animationsOff) {

            if (!hasFocus) {
                if (this.blinkAnim != null) {
                    this.blinkAnim.stop();
                }
            } else {
                if (this.blinkAnim != null) {
                    this.blinkAnim.start();
                }
                // The magic shop re-sets its blink animation on each focus gain. If that throws,
                // it calls System.gc() and falls back to the still blink_0 frame.
                if (this.shopType==1) {
                    View shopkeper = findViewById(R.id.shop_zauberbuch_anim);
                    try {
                        shopkeper.setBackgroundResource(R.drawable.anim_blink);
                        ((AnimationDrawable) shopkeper.getBackground()).start();

                    } catch (Exception e) {
                        System.gc();
                        shopkeper.setBackgroundResource(R.drawable.blink_0);
                    }


                }
            }
        }
    }

    @Override
    public void sellOrBuy(View itemImage) {
		// Der Item-Container liegt sechs Ebenen über dem Button
		Object oldView = itemImage.getParent().getParent().getParent().getParent().getParent().getParent();

		int itemId = (Integer) ((View) oldView).getTag(R.id.item_index);

		// The container carries an Integer item index and a Boolean backpack flag. The second
		// argument is 6 for the weapon shop and 0 for others.
		sellOrBuy(itemId, this.shopType==2 ? 6 : 0, ((Boolean)((View) oldView).getTag(R.id.item_extBackpack)) );
	}
	
	@Override
	public void showItemsScreen(View view) {
        // "after" names the shop to return to, so the items screen can come back to the matching
        // shop type.
        if (this.shopType==2) {
		        startActivity(new Intent("com.ralletro.shakesfidgetclassic.ITEMSVIEW").putExtra("after", "com.ralletro.shakesfidgetclassic.WEAPONSHOP").putExtra("interactionMode", 2));
        } else {
		        startActivity(new Intent("com.ralletro.shakesfidgetclassic.ITEMSVIEW").putExtra("after", "com.ralletro.shakesfidgetclassic.MAGICSHOP").putExtra("interactionMode", 2));
        }
	}

    /**
     * Restarts the day timer and puts back the base background for the current tag. It also clears
     * blinkAnim so a later focus change does not restart an old animation.
     */
    public void switchBGs(View view) {
        if (bgSwitchTimer!=null) {
            bgSwitchTimer.cancel();
        }
        if (this.shopAnimView.getTag().equals("tag") && !sfApplication.animationsOff) {
            bgSwitchTimer = new ShopKeeperTimer(this, this.shopType);
            bgSwitchTimer.start();
        }
        if (this.shopType==2) {
                if (this.shopAnimView.getTag().equals("tag")) {
                    this.shopAnimView.setBackgroundResource(R.drawable.bg_shop_haendler_tag);
                } else {
                    this.shopAnimView.setBackgroundResource(R.drawable.bg_shop_haendler_nacht);
                }
        } else {
            if (this.shopAnimView.getTag().equals("tag")) {
                this.shopAnimView.setBackgroundResource(R.drawable.bg_zaubershop_haendler_verkauf);
            } else {
                this.shopAnimView.setBackgroundResource(R.drawable.bg_zaubershop_haendler_nacht);
            }
        }
        this.blinkAnim = null;
    }

    public void fruitClicked(View view) {
        int id=(Integer)view.getTag(R.id.item_index);
        // fruitCounts holds strings, parsed here. With id's count "9" nothing happens, and with
        // "10" request 325 is sent with that id.
        if (Integer.parseInt(sfApplication.gameState.fruitCounts[id]) >= 10) {
            showDialog(0);
            new ServerTask(this).execute(new Integer[]{325, id});
        }
    }

    public void getNewWares(View view) {
        // Every child of R.id.items must be an ImageView. They are disabled and dimmed with a grey
        // filter (alpha 170), and the button is disabled. Nothing here enables them again.
        if (sfApplication.gameState.gemAmount > 0) {
            ViewGroup layout = (ViewGroup) this.findViewById(R.id.items);
            int itemCount = layout.getChildCount();
            ImageView itemImage;
            for (int i = 0; i < itemCount; i++) {
                itemImage = (ImageView) layout.getChildAt(i);
                itemImage.setEnabled(false);
                itemImage.setClickable(false);
                itemImage.setColorFilter(Color.argb(170, 70, 70, 70));
            }
            view.setEnabled(false);

            showDialog(0);
            // The shop type is sent with request 501 so the server can tell which shop to restock.
            new ServerTask(this).execute(new Integer[]{501, this.shopType});
        } else {
            // Without gems, no request is sent and text 525 is shown as a toast.
            Toast.makeText(this, getTxt(525), Toast.LENGTH_LONG).show();
        }
    }

}
