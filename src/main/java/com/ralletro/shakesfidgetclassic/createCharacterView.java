/*
 * Runs the screen where a player builds a new character and account: gender, race, class and face
 * parts are chosen, previewed, and sent to the server as an account-creation request. Button
 * handlers (setMale/setFemale, selectRace, setKlasse, changeAttribute,
 * randomizeCharacterImageView) change the shared race, klasse, variant and charFace fields, and
 * updateCharacterView redraws the body image and the face portrait from them. createAccount(View)
 * checks the form and starts a ServerTask. The overriding createAccount() does the HTTP request
 * and fills createOK and message, which onGameEvent reads on "creation_result". onCreate must
 * restore saved state before it calls onGameEvent("init"), because that call reapplies gender,
 * race and class and may reroll the faces.
 */
package com.ralletro.shakesfidgetclassic;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.net.URL;

import unnamed.ClassSelectListener;
import unnamed.HttpUtil;
import unnamed.LoginClickListener;
import unnamed.PortraitLoader;
import unnamed.ServerTask;

public class createCharacterView
extends genericView {
    /**
     * Static and reassigned on every onCreate; it supplies the page-flip and flash animations used
     * by the flipper handlers and onResume/onResume.
     */
    private static sfApplication app;
    private Resources resources;
    /**
     * race runs 1..8, with 1-4 on the buttons_good row and 5-8 on buttons_evil. klasse runs
     * 1..klasseMaxTag. charFace2, charFace3, charFace5 and charFace9 may carry 100*variant on top
     * of their option number (see applyAttributeOffset).
     */
    private int race = 1,
        klasse = 1,
        variant = 0, charFace1 = 0, charFace2 = 0, charFace3 = 0, charFace4 = 0, charFace5 = 0, charFace6 = 0, charFace7 = 0, charFace8 = 0, charFace9 = 0;
    private ViewFlipper flipper;
    /**
     * geschlecht true means male and is sent as "1", false as "2". randomize decides whether a
     * gender or race change rerolls the faces. charimageChange records that the preview is out of
     * date, so the flipper redraws it on reaching the preview page.
     */
    private boolean geschlecht = false,
        createOK = false, randomize = true, charimageChange = true;
    /**
     * message holds the text toasted on a failed creation. It is set by createAccount() and stays
     * empty until a response or an exception sets it.
     */
    private String serverhost = "", username = "", email = "", password = "", message = "";
    /**
     * Replaced in onCreate by gameState.getCurrentBuildSlot(). It bounds the class buttons, the
     * random start class and setKlasse.
     */
    private int klasseMaxTag = 7;
    /**
     * page is the flipper's current child index and is saved across restarts. pageCount is the
     * index whose arrival triggers a pending preview redraw; it is 1 when the flipper has 3
     * children and 2 otherwise.
     */
    private int page = 0, pageCount = 2;

    // number of options per face attribute for a race and gender; attribute 11 is a bit mask of attributes that depend on the variant
    private static int getAttributeLimit(int raceId, boolean isMale, int attribute) {
        // Attributes 1-9 are face parts, mapped to fields as 1→charFace1, 2→charFace5,
        // 3→charFace6, 4→charFace4, 5→charFace3, 6→charFace7, 7→charFace2, 8→charFace8,
        // 9→charFace9. Attribute 10 is the variant count. In the attribute 11 mask, bits 1, 2, 4
        // and 8 stand for attributes 2, 5, 7 and 9. A limit of 0 hides that attribute's button.
        // Example: male race 1 gives 7 = 1|2|4, so charFace5, charFace3 and charFace2 follow the
        // variant.
        if (isMale) {
            switch (raceId) {
                case 1:
                    switch (attribute) {
                        case 1: return 9;
                        case 2: return 13;
                        case 3: return 6;
                        case 4: return 7;
                        case 5: return 7;
                        case 6: return 5;
                        case 7: return 11;
                        case 8: return 17;
                        case 9: return 0;
                        case 10: return 5;
                        case 11: return 7;
                        default: return 0;
                    }
                case 2:
                    switch (attribute) {
                        case 1: return 8;
                        case 2: return 7;
                        case 3: return 7;
                        case 4: return 8;
                        case 5: return 5;
                        case 6: return 4;
                        case 7: return 10;
                        case 8: return 13;
                        case 9: return 0;
                        case 10: return 3;
                        case 11: return 7;
                        default: return 0;
                    }
                case 3:
                    switch (attribute) {
                        case 1: return 5;
                        case 2: return 5;
                        case 3: return 5;
                        case 4: return 8;
                        case 5: return 5;
                        case 6: return 5;
                        case 7: return 10;
                        case 8: return 13;
                        case 9: return 0;
                        case 10: return 5;
                        case 11: return 7;
                        default: return 0;
                    }
                case 4:
                    switch (attribute) {
                        case 1: return 10;
                        case 2: return 12;
                        case 3: return 6;
                        case 4: return 9;
                        case 5: return 9;
                        case 6: return 6;
                        case 7: return 12;
                        case 8: return 17;
                        case 9: return 0;
                        case 10: return 5;
                        case 11: return 7;
                        default: return 0;
                    }
                case 5:
                    switch (attribute) {
                        case 1: return 7;
                        case 2: return 5;
                        case 3: return 5;
                        case 4: return 6;
                        case 5: return 5;
                        case 6: return 5;
                        case 7: return 10;
                        case 8: return 9;
                        case 9: return 0;
                        case 10: return 5;
                        case 11: return 5;
                        default: return 0;
                    }
                case 6:
                    switch (attribute) {
                        case 1: return 6;
                        case 2: return 6;
                        case 3: return 5;
                        case 4: return 5;
                        case 5: return 5;
                        case 6: return 5;
                        case 7: return 8;
                        case 8: return 12;
                        case 9: return 0;
                        case 10: return 3;
                        case 11: return 7;
                        default: return 0;
                    }
                case 7:
                    switch (attribute) {
                        case 1: return 6;
                        case 2: return 8;
                        case 3: return 5;
                        case 4: return 9;
                        case 5: return 6;
                        case 6: return 5;
                        case 7: return 12;
                        case 8: return 12;
                        case 9: return 0;
                        case 10: return 0;
                        case 11: return 0;
                        default: return 0;
                    }
                case 8:
                    switch (attribute) {
                        case 1: return 9;
                        case 2: return 10;
                        case 3: return 6;
                        case 4: return 7;
                        case 5: return 5;
                        case 6: return 5;
                        case 7: return 0;
                        case 8: return 17;
                        case 9: return 11;
                        case 10: return 5;
                        case 11: return 9;
                        default: return 0;
                    }
                // Any race outside 1..8 yields 0 for every attribute, which would hide all
                // attribute buttons.
                default: return 0;
            }
        } else {
            // Female table: attribute 2 is 0 for races 1-7, so only race 8 females get that
            // button. Race 8's mask 4 ties only charFace2 to the variant.
            switch (raceId) {
                case 1:
                    switch (attribute) {
                        case 1: return 8;
                        case 2: return 0;
                        case 3: return 6;
                        case 4: return 6;
                        case 5: return 6;
                        case 6: return 6;
                        case 7: return 8;
                        case 8: return 5;
                        case 9: return 0;
                        case 10: return 4;
                        case 11: return 6;
                        default: return 0;
                    }
                case 2:
                    switch (attribute) {
                        case 1: return 8;
                        case 2: return 0;
                        case 3: return 8;
                        case 4: return 7;
                        case 5: return 8;
                        case 6: return 7;
                        case 7: return 8;
                        case 8: return 5;
                        case 9: return 0;
                        case 10: return 4;
                        case 11: return 6;
                        default: return 0;
                    }
                case 3:
                    switch (attribute) {
                        case 1: return 9;
                        case 2: return 0;
                        case 3: return 6;
                        case 4: return 6;
                        case 5: return 8;
                        case 6: return 4;
                        case 7: return 8;
                        case 8: return 4;
                        case 9: return 0;
                        case 10: return 4;
                        case 11: return 6;
                        default: return 0;
                    }
                case 4:
                    switch (attribute) {
                        case 1: return 7;
                        case 2: return 0;
                        case 3: return 7;
                        case 4: return 6;
                        case 5: return 6;
                        case 6: return 6;
                        case 7: return 8;
                        case 8: return 5;
                        case 9: return 0;
                        case 10: return 4;
                        case 11: return 6;
                        default: return 0;
                    }
                case 5:
                    switch (attribute) {
                        case 1: return 7;
                        case 2: return 0;
                        case 3: return 5;
                        case 4: return 6;
                        case 5: return 5;
                        case 6: return 4;
                        case 7: return 8;
                        case 8: return 7;
                        case 9: return 0;
                        case 10: return 4;
                        case 11: return 4;
                        default: return 0;
                    }
                case 6:
                    switch (attribute) {
                        case 1: return 9;
                        case 2: return 0;
                        case 3: return 6;
                        case 4: return 6;
                        case 5: return 6;
                        case 6: return 3;
                        case 7: return 6;
                        case 8: return 5;
                        case 9: return 0;
                        case 10: return 3;
                        case 11: return 4;
                        default: return 0;
                    }
                case 7:
                    switch (attribute) {
                        case 1: return 9;
                        case 2: return 0;
                        case 3: return 5;
                        case 4: return 6;
                        case 5: return 5;
                        case 6: return 4;
                        case 7: return 8;
                        case 8: return 4;
                        case 9: return 0;
                        case 10: return 4;
                        case 11: return 4;
                        default: return 0;
                    }
                case 8:
                    switch (attribute) {
                        case 1: return 8;
                        case 2: return 5;
                        case 3: return 7;
                        case 4: return 6;
                        case 5: return 5;
                        case 6: return 4;
                        case 7: return 7;
                        case 8: return 6;
                        case 9: return 4;
                        case 10: return 3;
                        case 11: return 4;
                        default: return 0;
                    }
                default: return 0;
            }
        }
    }
    /**
     * Adds 100*variant when the mask bit is set in the race's attribute 11 value, otherwise adds
     * nothing. Example: male race 1 (mask 7), mask 2, value 5, variant 3 gives 305. Male race 7
     * has mask 0, so values pass through unchanged.
     */
    private int applyAttributeOffset(int raceId, boolean isMale, int mask, int value) { return value + ((getAttributeLimit(raceId, isMale, 11) & mask) > 0 ? 100*variant : 0); }
    /**
     * Labels the five attribute buttons in a group from their numeric tags. Tag 10 maps to text
     * 120, tags 1-7 to texts 29-35, and tags 8-9 to texts 45-46. Example: tag 8 gives newList 7
     * and maxId 52, so it reads getTxt(45).
     */
    private void setButtonTexts(int id) {
        int maxId, newList;
        String newName;
        ViewGroup charbuttons = (ViewGroup)findViewById(id);
        for (int i = 0; i < 5; i++) {
            // Each child's tag must be a numeric string; Integer.parseInt throws otherwise. The
            // group must also have at least five children.
            newList = Integer.parseInt((String)charbuttons.getChildAt(i).getTag()) - 1;

            if (newList == 9) { maxId = 120; newName = getTxt(maxId); } else {
                if (newList < 7) { maxId = 29 + newList; newName = getTxt(maxId); } else { maxId = 45 + newList; newName = getTxt(maxId - 7); }
            }

            ((Button)charbuttons.getChildAt(i)).setText(newName);
        }
    }
    /**
     * A static entry point that lets code outside the class reach the private selectRace.
     */
    public static void selectRaceFor(createCharacterView pthis, int raceId) { pthis.selectRace(raceId); }
    /**
     * Undoes applyAttributeOffset by subtracting 100 until the value is below 100, but only when
     * the mask bit is set for this race and gender. Example: 305 becomes 5. Values already under
     * 100 are returned as they are.
     */
    private int clampAttribute(int raceId, boolean isMale, int mask, int value) {
        if ((mask & getAttributeLimit(raceId, isMale, 11)) > 0) for (; value >= 100; value -= 100);
        return value;
    }
    
    private void refreshCharacterView() { updateCharacterView(true); }
    private void selectRace(int newRace) {
        // Out-of-range ids are ignored, so the highlight index arithmetic (race-1 or race-5) stays
        // within the four buttons of each row.
        if (newRace > 0 && newRace <= 8) {
            this.charimageChange = true;
            // The old race's button loses its gold background before race is overwritten, because
            // the row and index are computed from the current value.
            if (this.race <= 4) ((ViewGroup)findViewById(R.id.buttons_good)).getChildAt(this.race-1).setBackgroundResource(android.R.color.transparent); else ((ViewGroup)findViewById(R.id.buttons_evil)).getChildAt(this.race-5).setBackgroundResource(android.R.color.transparent);
            this.race = newRace;
            ((newRace <= 4 ? ((ViewGroup)findViewById(R.id.buttons_good)).getChildAt(newRace-1) : ((ViewGroup)findViewById(R.id.buttons_evil)).getChildAt(newRace-5))).setBackgroundResource(R.color.gold);
            String raceName = getStringTrimmed("folk_name_" + newRace);
            String raceInfo = getStringTrimmed("folk_info_" + newRace);

            // textView 'desc_race' only exists in some layouts
            if (findViewById(R.id.desc_race) != null) { ((TextView)findViewById(R.id.desc_race)).setText(raceName); ((TextView)findViewById(R.id.desc_race_text)).setText(raceInfo); }
            ((TextView)findViewById(R.id.desc_race2)).setText(raceName);
            ((TextView)findViewById(R.id.desc_race2_text)).setText(raceInfo);

            // Each race change rerolls the faces unless a restored state has turned randomize off.
            // The preview itself is only marked stale here, not redrawn.
            if (this.randomize) randomizeAttributes();
        }
    }
    /**
     * Clears charImage to 0 before setting the new drawable, which makes the view reload even when
     * the id is unchanged. The drawable name is built from race, gender "1"/"2" and klasse. With
     * updateFaces false only this body image changes.
     */
    private void updateCharacterView(boolean updateFaces) {
        int k;
        ((ImageView)findViewById(R.id.charImage)).setImageResource(0);
        ((ImageView)findViewById(R.id.charImage)).setImageResource(this.resources.getIdentifier("com.ralletro.shakesfidgetclassic:drawable/" + sfApplication.buildUnitImageName("" + this.race, this.geschlecht ? "1" : "2", "" + this.klasse), null, null));

        // The face portrait is rebuilt only when requested. Class changes skip it, so the portrait
        // keeps its old class part until the next full redraw.
        if (updateFaces) {
            // Hides each attribute button whose limit is 0 for the current race and gender and
            // shows the rest. Both groups are assumed to hold five children with numeric tags.
            ViewGroup charButtons1 = (ViewGroup)findViewById(R.id.charbuttons1); for (int i = 0; i < 5; ++i) { k = Integer.parseInt((String)charButtons1.getChildAt(i).getTag()); if (createCharacterView.getAttributeLimit(this.race, this.geschlecht, k) == 0) charButtons1.getChildAt(i).setVisibility(View.GONE); else charButtons1.getChildAt(i).setVisibility(View.VISIBLE); }
            ViewGroup charButtons2 = (ViewGroup)findViewById(R.id.charbuttons2); for (int i = 0; i < 5; ++i) { k = Integer.parseInt((String)charButtons2.getChildAt(i).getTag()); if (createCharacterView.getAttributeLimit(this.race, this.geschlecht, k) == 0) charButtons2.getChildAt(i).setVisibility(View.GONE); else charButtons2.getChildAt(i).setVisibility(View.VISIBLE); }
            ((ImageView)findViewById(R.id.charFaces)).setImageResource(0);
            ((ImageView)findViewById(R.id.charFaces)).setImageBitmap(null);
            // A fresh loader is used for each redraw. It gets class, race and gender as the base
            // parts and the nine face values in charFace1..charFace9 order, offsets included.
            PortraitLoader portraitLoader = new PortraitLoader();
            portraitLoader.loadInto(false, (ImageView)findViewById(R.id.charFaces));
            portraitLoader.setParts(new String[] { "" + this.klasse, "" + this.race, this.geschlecht ? "1" : "2" }, new String[] { "" + this.charFace1, "" + this.charFace2, "" + this.charFace3, "" + this.charFace4, "" + this.charFace5, "" + this.charFace6, "" + this.charFace7, "" + this.charFace8, "" + this.charFace9 });
            portraitLoader.execute(new Integer[] { Integer.valueOf(0), Integer.valueOf(0) });
            // After a full redraw the preview counts as current, and randomize is switched back on
            // so that later gender or race changes reroll again even after a state restore.
            this.charimageChange = false;
            this.randomize = true;
        }
    }
    
    private void randomizeAttributes() {
        this.charimageChange = true;
        // variant is rolled first because the applyAttributeOffset calls below read this.variant.
        // The roll spans 1..limit. Example: a limit of 5 gives random*4+1, which rounds to 1-5.
        this.variant = (int)Math.round(Math.random() * (double)(getAttributeLimit(this.race, this.geschlecht, 10) - 1) + 1.0);

        // Each face is rolled from 1 to its attribute's limit. The mapping from attribute number
        // to field follows the table in getAttributeLimit.
        this.charFace1 = (int)Math.round(Math.random() * (double)(getAttributeLimit(this.race, this.geschlecht, 1) - 1) + 1.0);
        // With value 0, applyAttributeOffset returns only the offset, so the result is roll +
        // 100*variant when bit 1 is set. Example: roll 4, variant 2 gives 204.
        this.charFace5 = (int)Math.round(Math.random() * (double)(getAttributeLimit(this.race, this.geschlecht, 2) - 1) + 1.0) + applyAttributeOffset(this.race, this.geschlecht, 1, 0);
        this.charFace6 = (int)Math.round(Math.random() * (double)(getAttributeLimit(this.race, this.geschlecht, 3) - 1) + 1.0);
        this.charFace4 = (int)Math.round(Math.random() * (double)(getAttributeLimit(this.race, this.geschlecht, 4) - 1) + 1.0);
        this.charFace3 = (int)Math.round(Math.random() * (double)(getAttributeLimit(this.race, this.geschlecht, 5) - 1) + 1.0) + applyAttributeOffset(this.race, this.geschlecht, 2, 0);
        this.charFace7 = (int)Math.round(Math.random() * (double)(getAttributeLimit(this.race, this.geschlecht, 6) - 1) + 1.0);
        this.charFace2 = (int)Math.round(Math.random() * (double)(getAttributeLimit(this.race, this.geschlecht, 7) - 1) + 1.0) + applyAttributeOffset(this.race, this.geschlecht, 4, 0);
        this.charFace8 = (int)Math.round(Math.random() * (double)(getAttributeLimit(this.race, this.geschlecht, 8) - 1) + 1.0);
        // When attribute 9's limit is 0, as for most races, the expression spans 0 to 1 and rounds
        // to either one before any offset is added.
        this.charFace9 = (int)Math.round(Math.random() * (double)(getAttributeLimit(this.race, this.geschlecht, 9) - 1) + 1.0) + applyAttributeOffset(this.race, this.geschlecht, 8, 0);
    }
    /**
     * Changes gender, swaps all eight race button images to that gender's idle drawables, and
     * rerolls the faces when randomize is on. Highlighting the gender buttons is left to setMale
     * and setFemale.
     */
    private void setGender(boolean male) {
        int i;
        this.geschlecht = male;
        this.charimageChange = true;
        ViewGroup goodButtons = (ViewGroup)findViewById(R.id.buttons_good);
        String str = male ? "male" : "female";
        // Race names are read from sfApplication.raceNames at indices 1-4 for the good row and 5-8
        // for the evil row, matching the race ids.
        for (i = 0; i < 4; ++i) ((ImageView)goodButtons.getChildAt(i)).setImageResource(this.resources.getIdentifier("com.ralletro.shakesfidgetclassic:drawable/button_" + sfApplication.raceNames[i + 1] + "_" + str + "_idle", null, null));
        ViewGroup evilButtons = (ViewGroup)findViewById(R.id.buttons_evil);
        for (i = 0; i < 4; ++i) ((ImageView)evilButtons.getChildAt(i)).setImageResource(this.resources.getIdentifier("com.ralletro.shakesfidgetclassic:drawable/button_" + sfApplication.raceNames[i + 5] + "_" + str + "_idle", null, null));
        if (this.randomize) randomizeAttributes();
    }
    /**
     * Rejects ids outside 1..klasseMaxTag. Otherwise it moves the gold highlight from the old
     * class button to the new one and updates the class texts.
     */
    private void setKlasse(int newKlasse) {
        if (newKlasse > 0 && newKlasse <= klasseMaxTag) {
            ViewGroup classButtons = (ViewGroup)findViewById(R.id.buttons_classes);
            // The old highlight is cleared before klasse changes. This needs a valid klasse, which
            // onCreate's random pick and createAccount's reset provide.
            classButtons.getChildAt(this.klasse-1).setBackgroundResource(android.R.color.transparent);
            this.klasse = newKlasse;
            classButtons.getChildAt(newKlasse-1).setBackgroundResource(R.color.gold);
            ((TextView)findViewById(R.id.desc_class)).setText(getStringTrimmed("class_name_" + newKlasse));
            ((TextView)findViewById(R.id.desc_class_text)).setText(getStringTrimmed("class_info_" + newKlasse));
            // Only the body image is refreshed, and charimageChange is left untouched.
            updateCharacterView(false);
        }
    }
    
    /**
     * Fills the fixed labels from numbered texts and the legal checkbox text, then passes that
     * checkbox text through buildSpannedText.
     */
    @Override
    protected final void initLabels() { ((TextView)findViewById(R.id.headline)).setText(getTxt(18)); ((TextView)findViewById(R.id.label_randomize)).setText(getTxt(47)); ((TextView)findViewById(R.id.label_16)).setText(getTxt(16)); ((TextView)findViewById(R.id.label_129)).setText(getTxt(129)); ((TextView)findViewById(R.id.label_17)).setText(getTxt(17)); ((TextView)findViewById(R.id.createAccount)).setText(getTxt(13)); ((TextView)findViewById(R.id.pref_agb_text)).setText(getStringTrimmed("legal checkbox")); this.buildSpannedText((TextView)findViewById(R.id.pref_agb_text)); }
    @Override
    public final void onGameEvent(String action) {
        // "creation_result" reports the outcome of a creation request. Any other action, including
        // the "init" sent by onCreate, rebuilds the whole selection UI from the current fields.
        if (action.equals("creation_result")) {
            // Exceptions are swallowed so that a result arriving without the progress dialog still
            // continues.
            try { dismissDialog(0); } catch (Exception ignored) { }
            if (this.createOK) {
                // On success the entered credentials are stored for the creation server. The login
                // screen is then opened with action "loginFromCharacterCreation", and this screen
                // closes.
                sfLoginActivity.saveCredentials(this.serverhost, this.username, this.password, this);
                startActivity(new Intent("com.ralletro.shakesfidgetclassic.LOGIN").putExtra("action", "loginFromCharacterCreation"));
                finish();
            } else {
                // message is empty until a response has set it.
                Toast.makeText(this, this.message, Toast.LENGTH_LONG).show();
            }
        } else {
            ((TextView)findViewById(R.id.server)).setText(getTxt(9302) + " " + this.serverhost);

            // Gender goes first so the race buttons show the right images. setMale and setFemale
            // also move the gender highlight. Each of these calls may reroll the faces while
            // randomize is on.
            if (this.geschlecht) setMale(findViewById(R.id.button_male)); else setFemale(findViewById(R.id.button_female));
            selectRace(this.race);
            setKlasse(this.klasse);
            // The final full redraw draws the portrait once all selections are in place. It also
            // turns randomize back on.
            refreshCharacterView();
        }
    }

    /**
     * The tag picks the attribute (1-9 a face part, 10 the variant). The chosen value steps up by
     * one and wraps to 1 past its limit. Example: male race 1, variant 2, charFace5 205 at limit
     * 13: it is clamped to 5, stepped to 6, and becomes 206 again.
     */
    public void changeAttribute(View view) {
        int attribute = Integer.parseInt((String)view.getTag());
        // Offsets are stripped first so the raw option numbers can be compared with the limits.
        // They are re-added after the switch.
        this.charFace2 = clampAttribute(this.race, this.geschlecht, 4, this.charFace2);
        this.charFace3 = clampAttribute(this.race, this.geschlecht, 2, this.charFace3);
        this.charFace5 = clampAttribute(this.race, this.geschlecht, 1, this.charFace5);
        this.charFace9 = clampAttribute(this.race, this.geschlecht, 8, this.charFace9);
        // Unknown tags change nothing, but the strip-and-reapply still runs and refreshes the four
        // offsets with the current variant.
        switch (attribute) {
            case 1:
                ++this.charFace1;
                if (this.charFace1 > getAttributeLimit(this.race, this.geschlecht, 1)) this.charFace1 = 1;
                break;
            case 2:
                ++this.charFace5;
                if (this.charFace5 > getAttributeLimit(this.race, this.geschlecht, 2)) this.charFace5 = 1;
                break;
            case 3:
                ++this.charFace6;
                if (this.charFace6 > getAttributeLimit(this.race, this.geschlecht, 3)) this.charFace6 = 1;
                break;
            case 4:
                ++this.charFace4;
                if (this.charFace4 > getAttributeLimit(this.race, this.geschlecht, 4)) this.charFace4 = 1;
                break;
            case 5:
                ++this.charFace3;
                if (this.charFace3 > getAttributeLimit(this.race, this.geschlecht, 5)) this.charFace3 = 1;
                break;
            case 6:
                ++this.charFace7;
                if (this.charFace7 > getAttributeLimit(this.race, this.geschlecht, 6)) this.charFace7 = 1;
                break;
            case 7:
                ++this.charFace2;
                if (this.charFace2 > getAttributeLimit(this.race, this.geschlecht, 7)) this.charFace2 = 1;
                break;
            case 8:
                ++this.charFace8;
                if (this.charFace8 > getAttributeLimit(this.race, this.geschlecht, 8)) this.charFace8 = 1;
                break;
            case 9:
                ++this.charFace9;
                if (this.charFace9 > getAttributeLimit(this.race, this.geschlecht, 9)) this.charFace9 = 1;
                break;
            case 10:
                ++this.variant;
                // A variant change moves all four offset-carrying faces together, because the
                // offsets below are re-added with the new variant.
                if (this.variant > getAttributeLimit(this.race, this.geschlecht, 10)) this.variant = 1;
                break;
        }

        // Re-adds 100*variant to each offset-carrying face whose bit is set for this race and
        // gender.
        this.charFace2 = applyAttributeOffset(this.race, this.geschlecht, 4, this.charFace2);
        this.charFace3 = applyAttributeOffset(this.race, this.geschlecht, 2, this.charFace3);
        this.charFace5 = applyAttributeOffset(this.race, this.geschlecht, 1, this.charFace5);
        this.charFace9 = applyAttributeOffset(this.race, this.geschlecht, 8, this.charFace9);

        updateCharacterView(true);
    }
    /**
     * Reads and trims the three form fields. Only with the legal checkbox ticked and all three
     * non-empty does it show dialog 0 and start a ServerTask with code 800.
     */
    public void createAccount(View view) {
        this.password = ((EditText)findViewById(R.id.pref_pw)).getText().toString().trim();
        this.email = ((EditText)findViewById(R.id.pref_email)).getText().toString().trim();
        this.username = ((EditText)findViewById(R.id.pref_user)).getText().toString().trim();
        if (((CheckBox)findViewById(R.id.pref_agb)).isChecked()) {
            // If any field is empty after trimming, nothing happens and no message is shown.
            if (!(this.password.equals("") || this.username.equals("") || this.email.equals(""))) {
                showDialog(0);
                new ServerTask(this).execute(new Integer[] { Integer.valueOf(800) });
            }
        } else {
            // An unticked checkbox produces a toast and sends no request.
            Toast.makeText(this, getTxt(507), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Builds and sends the account-creation request, then stores the outcome in createOK and
     * message for onGameEvent. It returns true whether or not the request succeeded.
     */
    @Override
    public boolean createAccount() {
        sfApplication.loadCryptoKeys();
        
        // Resets an out-of-range class to 1 so the request always carries a class number within
        // 1..klasseMaxTag.
        if (this.klasse <= 0 || this.klasse > this.klasseMaxTag) this.klasse = 1;
        try {
            String gacid = sfApplication.loadString("gacid");
            String referrer = sfApplication.loadString("gareferrer");
            // Falls back to sfApplication.googlePlayCid when the stored campaign id is empty or
            // exactly "google-play".
            String i = (gacid.equals("") || gacid.equals("google-play")) ? sfApplication.googlePlayCid : gacid;
            // The referrer is appended after an "&", with "/" escaped as %2F so it cannot split
            // the slash-separated request fields. An empty referrer adds nothing.
            referrer = (referrer.isEmpty() ? "" : ("&" + referrer.replace("/", "%2F")));
            // Fields are joined by "/" in this order: user, password, email, gender, race, class,
            // the nine faces comma-separated in charFace1..charFace9 order, an empty field,
            // campaign id plus referrer, and client info. The user, password and email values go
            // through encodeSpecial.
            String request = "00000000000000000000000000000000|AccountCreate:" + sfApplication.encodeSpecial(this.username) + "/" + sfApplication.encodeSpecial(this.password) + "/" + sfApplication.encodeSpecial(this.email) + "/" + (this.geschlecht ? "1" : "2") + "/" + this.race + "/" + this.klasse + "/" + this.charFace1 + "," + this.charFace2 + "," + this.charFace3 + "," + this.charFace4 + "," + this.charFace5 + "," + this.charFace6 + "," + this.charFace7 + "," + this.charFace8 + "," + this.charFace9 + "//" + i + referrer + "/" + sfApplication.clientInfo;

            // The server address is set on the shared game state before HttpUtil.buildRequestUrl
            // builds the URL.
            sfApplication.gameState.setServerAddress(this.serverhost);
            request = HttpUtil.buildRequestUrl(request);
            String result = HttpUtil.fetchUrl(new URL(request));
            // The trimmed response is parsed under the "charCreation" context into
            // gameState.responseMap, which is read just below.
            sfApplication.gameState.parseResponse(result.trim(), "charCreation");
            
            // A "success" key marks creation as done. An "error" key turns its first value into
            // the resource name "signup error <code> title". If neither key is present, createOK
            // and message keep their previous values.
            if (sfApplication.gameState.responseMap.containsKey("success")) { this.createOK = true; this.message = "OK"; }
            else if (sfApplication.gameState.responseMap.containsKey("error")) { this.createOK = false; this.message = getStringTrimmed("signup error " + sfApplication.gameState.responseMap.get("error")[0] + " title"); }
        } catch (Exception e) {
            // Any exception in building, sending or parsing lands here. message gets the generic
            // text 999, and createOK is left as it was.
            Log.e("SF", "[createCharacterView] malformed URL " + e.getMessage());
            this.message = getTxt(999);
        }
        return true;
    }
    /**
     * The back step temporarily uses right-push animations, then restores the left-push pair so
     * that the next forward flip animates correctly.
     */
    public void flipperBack(View view) {
        --this.page;
        this.flipper.setInAnimation(app.pushRightIn);
        this.flipper.setOutAnimation(app.pushRightOut);
        this.flipper.showPrevious();
        this.flipper.setInAnimation(app.pushLeftIn);
        this.flipper.setOutAnimation(app.pushLeftOut);
        // The preview is redrawn only on arriving at the pageCount page and only if something
        // changed since the last full redraw.
        if (this.page == this.pageCount && this.charimageChange) updateCharacterView(true);
    }
    /**
     * Advances one page with the default left-push animations and applies the same lazy preview
     * redraw as flipperBack.
     */
    public void flipperNext(View view) {
        ++this.page;
        this.flipper.showNext();
        if (this.page == this.pageCount && this.charimageChange) updateCharacterView(true);
    }

    /**
     * The order matters. The layout must exist before initLabels and the findViewById calls,
     * klasseMaxTag must be known before the random class is picked, and saved state must be
     * applied before onGameEvent("init") draws the UI.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        app = (sfApplication)this.getApplication();
        this.resources = getResources();
        setContentView(R.layout.screen_createcharacter);
        initLabels();
        this.serverhost = sfLoginActivity.getCreationServer();
        // The build slot sets how many classes can be picked. The sixth class button is shown only
        // when that value reaches 6.
        this.klasseMaxTag = sfApplication.gameState.getCurrentBuildSlot();

        // buttons Event Listeners
        ClassSelectListener buttonListenerG = new ClassSelectListener(this, (byte) 0);
        // One listener, created with 0, serves all eight race buttons.
        ViewGroup goodButtons = (ViewGroup)findViewById(R.id.buttons_good); for (int i = 0; i < 4; i++) goodButtons.getChildAt(i).setOnClickListener(buttonListenerG);
        ViewGroup evilButtons = (ViewGroup)findViewById(R.id.buttons_evil); for (int i = 0; i < 4; i++) evilButtons.getChildAt(i).setOnClickListener(buttonListenerG);
        ((ViewGroup)findViewById(R.id.buttons_classes)).getChildAt(5).setVisibility(this.klasseMaxTag >= 6 ? View.VISIBLE : View.GONE); // 6th class icon only when that class is available

        // apply random initial look
        this.geschlecht = (int)Math.round(Math.random()) == 1;
        // Random start race in 1..8. The class roll below spans 1..klasseMaxTag in the same way.
        this.race = (int)Math.round(Math.random() * 7.0 + 1.0);
        this.klasse = (int)Math.round(Math.random() * (this.klasseMaxTag-1) + 1.0);

        // Saved values replace the random picks key by key, so a bundle missing a key keeps the
        // random value for it.
        if (savedState != null) {
            if (savedState.containsKey("gender")) this.geschlecht = savedState.getBoolean("gender");
            if (savedState.containsKey("race")) this.race = savedState.getInt("race");
            if (savedState.containsKey("klasse")) this.klasse = savedState.getInt("klasse");
            if (savedState.containsKey("page")) this.page = savedState.getInt("page");
            if (savedState.containsKey("charFace")) {
                int[] faceValues = savedState.getIntArray("charFace");
                // Only a ten-element array is accepted, matching onSaveInstanceState: nine faces,
                // then variant. Anything else leaves the face fields at 0 and randomize on.
                if (faceValues.length == 10) {
                    this.charFace1 = faceValues[0];
                    this.charFace2 = faceValues[1];
                    this.charFace3 = faceValues[2];
                    this.charFace4 = faceValues[3];
                    this.charFace5 = faceValues[4];
                    this.charFace6 = faceValues[5];
                    this.charFace7 = faceValues[6];
                    this.charFace8 = faceValues[7];
                    this.charFace9 = faceValues[8];
                    this.variant = faceValues[9];
                    // This keeps the restored faces, which may include variant offsets, from being
                    // replaced by the setGender and selectRace calls in onGameEvent("init").
                    this.randomize = false;
                }
            }
        }

        this.flipper = (ViewFlipper)findViewById(R.id.flipper);
        // Returns to the saved page, or page 0 on a fresh start.
        this.flipper.setDisplayedChild(this.page);
        this.flipper.setInAnimation(app.pushLeftIn);
        this.flipper.setOutAnimation(app.pushLeftOut);
        // The page count is taken from the layout's flipper children, so it can differ between
        // layouts.
        if (this.flipper.getChildCount() == 3) this.pageCount = 1; else this.pageCount = 2;

        // Labels both attribute button groups before the first redraw makes them visible or
        // hidden.
        setButtonTexts(R.id.charbuttons1); setButtonTexts(R.id.charbuttons2); // setup charactershape labels

        // Server Listener / Display
        findViewById(R.id.server).setOnClickListener(new LoginClickListener(this));
        // Uses the generic branch of onGameEvent to apply gender, race and class highlights and
        // texts and to draw the first preview.
        onGameEvent("init");
    }

    /**
     * Stops the flashing on the next-page buttons. The third one exists only when the flipper has
     * more than three pages.
     */
    @Override
    public void onPause() { super.onPause(); findViewById(R.id.flipperNext).clearAnimation(); findViewById(R.id.flipperNext2).clearAnimation(); if (this.flipper.getChildCount() > 3) findViewById(R.id.flipperNext3).clearAnimation(); }
    /**
     * The reload menu item is hidden and disabled on this screen.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) { menu.findItem(R.id.reload).setVisible(false).setEnabled(false); return super.onPrepareOptionsMenu(menu); }
    /**
     * Restarts the shared flash animation on the next-page buttons, with the same rule for the
     * third button as onPause.
     */
    @Override
    public void onResume() { super.onResume(); findViewById(R.id.flipperNext).startAnimation(app.flashAnim); findViewById(R.id.flipperNext2).startAnimation(app.flashAnim); if (this.flipper.getChildCount() > 3) findViewById(R.id.flipperNext3).startAnimation(app.flashAnim); }
    /**
     * Saves the selection under the keys onCreate reads back: gender, race, klasse, page, and
     * charFace.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("gender", this.geschlecht);
        outState.putInt("race", this.race);
        outState.putInt("klasse", this.klasse);
        outState.putInt("page", this.page);
        // The face array stores the values with their variant offsets and puts variant at index 9.
        // The restore path relies on this order and on the length of 10.
        outState.putIntArray("charFace", new int[] { this.charFace1, this.charFace2, this.charFace3, this.charFace4, this.charFace5, this.charFace6, this.charFace7, this.charFace8, this.charFace9, this.variant });
    }

    /**
     * Rerolls the variant and all faces, then redraws the preview at once.
     */
    public void randomizeCharacterImageView(View view) { randomizeAttributes(); updateCharacterView(true); }
    /**
     * Sets gender to female, which may reroll the faces, and moves the gold highlight from the
     * male button to the tapped view.
     */
    public void setFemale(View view) { setGender(false); findViewById(R.id.button_male).setBackgroundResource(android.R.color.transparent); view.setBackgroundResource(R.color.gold); }
    public void setKlasse(View view) { setKlasse(Integer.parseInt((String)view.getTag())); }
    public void setMale(View view) { setGender(true); findViewById(R.id.button_female).setBackgroundResource(android.R.color.transparent); view.setBackgroundResource(R.color.gold); }
    /**
     * Opens the server's terms page for serverhost in whatever app handles ACTION_VIEW for that
     * URI.
     */
    public void showAGB(View view) { String str = "http://" + this.serverhost + "/legal/index.php?type=terms&mobile=1"; startActivity(new Intent("android.intent.action.VIEW", Uri.parse(str))); }
}
