package com.ralletro.shakesfidgetclassic;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import unnamed.ChangeEmailDialogListener;
import unnamed.CheckBoxRedrawListener;
import unnamed.EmailConfirmListener;
import unnamed.OptionAListener;
import unnamed.OptionBListener;
import unnamed.OptionCListener;
import unnamed.OptionDListener;
import unnamed.OptionEListener;
import unnamed.OptionGListener;
import unnamed.PasswordChangeListener;

/**
 * Options screen: the setting checkboxes (A sounds, B animations, C chat polling, D notifications,
 * E fortress notifications, G the video offers, and the system font, which redraws the main menu),
 * the language spinner, the change-password dialog (ServerTask 805) and the two-step
 * delete-account dialog (ServerTask 802).
 */
public class optionsView extends genericView {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_options);

		findViewById(R.id.option_sounds).setOnClickListener(new OptionAListener(this));
		findViewById(R.id.option_animations).setOnClickListener(new OptionBListener(this));
		findViewById(R.id.option_chatpoll).setOnClickListener(new OptionCListener(this));
		findViewById(R.id.option_notifications).setOnClickListener(new OptionDListener(this));
		findViewById(R.id.option_notifications_fort).setOnClickListener(new OptionEListener(this));
		findViewById(R.id.option_tubeoff).setOnClickListener(new OptionGListener(this));
		findViewById(R.id.option_sysfont).setOnClickListener(new CheckBoxRedrawListener(this));
		setupLanguageSpinner((Spinner) findViewById(R.id.options_language), sfApplication.language);
		refreshOptions();
	}

	/** shows the stored settings in the checkboxes and sets the alarms anew for the notification settings */
	public void refreshOptions() {
		((CheckBox) findViewById(R.id.option_sounds)).setChecked(!sfApplication.soundsMuted);
		((CheckBox) findViewById(R.id.option_animations)).setChecked(!sfApplication.animationsOff);
		((CheckBox) findViewById(R.id.option_chatpoll)).setChecked(sfApplication.chatPollEnabled);
		((CheckBox) findViewById(R.id.option_notifications)).setChecked(sfApplication.notificationsOn);
		((CheckBox) findViewById(R.id.option_notifications_fort)).setChecked(sfApplication.fortNotificationsOn);
		((CheckBox) findViewById(R.id.option_tubeoff)).setChecked(sfApplication.tubeOff);
		((CheckBox) findViewById(R.id.option_sysfont)).setChecked(sfApplication.systemFont);
		updateAlarms();
	}

	/** opens the change-password dialog */
	public void showPasswordDialog(View v) {
		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_changepw);
		dialog.findViewById(R.id.button_changepw_ok).setOnClickListener(new PasswordChangeListener(this, dialog));
		dialog.show();
	}

	/** opens the delete-account dialog: passwords and email first, then the confirmation */
	public void showDeleteDialog(View v) {
		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_deleteaccount);
		dialog.findViewById(R.id.button_delete_next).setOnClickListener(new EmailConfirmListener(this, dialog));
		dialog.findViewById(R.id.button_delete_confirm).setOnClickListener(new ChangeEmailDialogListener(this, dialog));
		dialog.show();
	}

	@Override
	public void onGameEvent(String tag) {
		super.onGameEvent(tag);
		// The _error keys need no toast of their own: the task's error toast has named the error.
		if (tag.equals("changedPW_success")) {
			Toast.makeText(this, getStringTrimmed("options password changed"), Toast.LENGTH_LONG).show();
		}
	}
}
