/*
 * Background loader that either fills the application's animation fields or builds the GameState
 * tables, depending on the first parameter. Mode 2 loads each animation resource into fields on
 * the application and into static arrays on sfApplication. Any other mode calls
 * GameState.initTables. It always returns "done" and does nothing afterwards, so those fields stay
 * unset until doInBackground has run.
 */
package unnamed;

import android.os.AsyncTask;
import android.view.animation.AnimationUtils;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.sfApplication;

public final class AnimationLoaderTask extends AsyncTask {
	private sfApplication application;
	
	private AnimationLoaderTask(sfApplication app) { application = app; }
	
	/**
	 * The byte argument is not stored; it only selects this public constructor.
	 */
	public AnimationLoaderTask(sfApplication app, byte marker) { this(app); }
	
	@Override
	protected final Object doInBackground(Object[] params) {
		// The params array must be created as an Integer[] whose first entry is the mode. An
		// Object[] holding an Integer fails this cast.
		int mode = ((Integer[]) params)[0];
		
		if(mode == 2) {
			sfApplication.fadeAnim = AnimationUtils.loadAnimation(application, R.anim.shake);
			application.pushLeftIn = AnimationUtils.loadAnimation(application, R.anim.push_left_in);
			application.pushLeftOut = AnimationUtils.loadAnimation(application, R.anim.push_left_out);
			application.pushRightIn = AnimationUtils.loadAnimation(application, R.anim.push_right_in);
			application.pushRightOut = AnimationUtils.loadAnimation(application, R.anim.push_right_out);
			application.fadeOut = AnimationUtils.loadAnimation(application, R.anim.fade_out);
			// setFillAfter keeps the view in its end state after the animation finishes.
			application.fadeOut.setFillAfter(true);
			application.fadeAway = AnimationUtils.loadAnimation(application, R.anim.fade_away);
			application.fadeAway.setFillAfter(true);
			application.fadeAwayInstant = AnimationUtils.loadAnimation(application, R.anim.fade_away_instant);
			application.fadeAwayInstant.setFillAfter(true);
			application.bulletAnimation = AnimationUtils.loadAnimation(application, R.anim.bullet);
			application.bulletAnimation.setFillAfter(true);
			application.bulletInverseAnimation = AnimationUtils.loadAnimation(application, R.anim.bullet_inverse);
			application.bulletInverseAnimation.setFillAfter(true);
			// Only indices 1 to 3 are filled; index 0 of both weapon arrays is left as it was.
			sfApplication.weaponAnimations[1] = AnimationUtils.loadAnimation(application, R.anim.weapon_krieger);
			sfApplication.weaponAnimations[2] = AnimationUtils.loadAnimation(application, R.anim.weapon_magier);
			sfApplication.weaponAnimations[3] = AnimationUtils.loadAnimation(application, R.anim.weapon_dieb);
			sfApplication.weaponInverseAnimations[1] = AnimationUtils.loadAnimation(application, R.anim.weapon_krieger_inverse);
			sfApplication.weaponInverseAnimations[2] = AnimationUtils.loadAnimation(application, R.anim.weapon_magier_inverse);
			sfApplication.weaponInverseAnimations[3] = AnimationUtils.loadAnimation(application, R.anim.weapon_dieb_inverse);
		} else GameState.initTables();
		
		return "done";
	}
	
	@Override
	protected final void onPostExecute(Object result) {}
}
