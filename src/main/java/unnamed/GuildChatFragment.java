/*
 * Shows guild chat as one TextView built from the static GameState.chatHistory and
 * GameState.chatWhisper arrays. update() rebuilds the whole text through chatUpdate, which turns
 * each raw entry into a line with chatLine and inserts it at the top. Chat entries therefore come
 * out in reverse array order above the whispers, with the guild notice at the bottom. The view,
 * reload button and input live in static fields set by onCreateView, which must run before
 * update(). onPause saves the shown text into gameState.savedChatText.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.sfApplication;

/**
 * A simple {@link Fragment} subclass. Use the
 * {@link GuildChatFragment#newInstance} factory method to create an instance of
 * this fragment.
 **/
public final class GuildChatFragment extends Fragment {

	/**
	 * These hold the GameState arrays as they were at the last chatUpdate.
	 */
	private static String[] chat;
	private static String[] whisper;
	/**
	 * Static, so the view from the latest onCreateView is shared by every instance.
	 */
	private static TextView chatview;
	private static ImageButton chatreload;
	private static EditText chatinput;

	public GuildChatFragment() {
		// Required empty public constructor
	}

	// / @return A new instance of fragment GuildChatFragment.
	public static GuildChatFragment newInstance() {
		GuildChatFragment fragment = new GuildChatFragment();
		return fragment;
	}

	/**
	 * Decodes the text with decodeSpecial, removes one fixed character everywhere, and turns each
	 * colon-marker-space separator into a plain ": ".
	 */
	private static String chatClean(String text) {
		String stripped = sfApplication.decodeSpecial(text).replace("\ufffd", "");
		String result = stripped.replace(":\247 ", ": ");
		return result;
	}

	private String[] chatLine(String text) {
		String line;
		String linkType;
		String linkData;
		// A leading # marks a coded message. An empty string would throw here, but both loops in
		// chatUpdate skip empty entries.
		if (text.substring(0, 1).equals("#")) {
			String[] chatcode = text.split("#");
			// split puts an empty string before the first #, so field 1 is the type. For example,
			// "#5#12#300" gives type "5", field 2 "12" and field 3 "300". The padding makes
			// missing fields read as empty, and entries must split into at most ten fields.
			String[] chatvars = { "", "", "", "", "", "", "", "", "", "" };
			System.arraycopy(chatcode, 0, chatvars, 0, chatcode.length);
			// + and - in the type are spelled out, so type "+3" looks up "chat message type
			// plus3".
			String template = genericView.getString("chat message type "
					+ chatvars[1].replace("+", "plus").replace("-", "minus"),
					true, false);
			// firstNumber feeds %9$s, where raid names cycle every 50 (51 gives "guild raid name
			// 001"), and %12$s, where it is taken as seconds, multiplied by 1000, shifted by
			// gameState.timeOffset and formatted by GameState.formatDateTime. A null number leaves
			// both empty.
			Long firstNumber = null;
			if (!chatvars[2].isEmpty()) {
				try {
					firstNumber = Long.parseLong(chatvars[2]);
				} catch (NumberFormatException e) {
				}
			}
			// secondNumber feeds %2$s (gold, only when above 0), %10$s (100 picks "tower",
			// otherwise the dungeon title key, cut at the first |) and %17$s (monster name key
			// offset by 1299, so 1 gives 1300).
			Long secondNumber = null;
			if (!chatvars[3].isEmpty()) {
				try {
					secondNumber = Long.parseLong(chatvars[3]);
				} catch (NumberFormatException e) {
				}
			}
			// For %1$s, a field 2 longer than six characters with a colon at index 2 loses its
			// first six characters. For example, "12:34 Bob" becomes "Bob", while %13$s takes its
			// first five characters, "12:34". Placeholders whose field is empty become empty
			// strings.
			line = template
					.replace(
							"%1$s",
							chatvars[2].length() <= 6
									|| !chatvars[2].substring(2, 3).equals(
											":") ? chatvars[2]
									: chatvars[2].substring(6))
					.replace(
							"%2$s",
							secondNumber == null || secondNumber.longValue() <= 0L ? ""
									: sfApplication.formatGold(secondNumber.longValue(),
											true))
					.replace("%3$s", chatvars[3])
					.replace(
							"%4$s",
							chatvars[3].isEmpty() ? ""
									: genericView.getStringTrimmed("chat message feature "
											+ chatvars[3]))
					.replace(
							"%5$s",
							chatvars[4].isEmpty() ? "" : genericView
									.getStringTrimmed("rank action " + chatvars[3])
									.replace("%1$s", chatvars[4]))
					.replace("%6$s", chatvars[3])
					.replace("%7$s", chatvars[4])
					.replace("%8$s", chatvars[4])
					.replace(
							"%9$s",
							firstNumber == null ? ""
									: genericView.getStringTrimmed(String.format(
											"guild raid name %03d", Long
													.valueOf(1L
															+ ((-1L + firstNumber
																	.longValue()) % 50L)))))
					.replace("%10$s", secondNumber == null ? "" : genericView.getStringTrimmed(
							secondNumber.longValue() == 100L ? "tower"
									: String.format("dungeon %02d title",
											secondNumber)).split("\\|")[0])
					.replace("%11$s", chatvars[5])
					.replace(
							"%12$s",
							firstNumber == null ? "" : GameState
									.formatDateTime(firstNumber.longValue()
											* 1000L
											+ sfApplication.gameState.timeOffset))
					.replace(
							"%13$s",
							chatvars[2].length() < 5 ? "" : chatvars[2]
									.substring(0, 5))
					.replace("%14$s", chatvars[2])
					.replace("%15$s", chatvars[3])
					.replace("%16$s", chatvars[6])
					.replace(
							"%17$s",
							secondNumber == null ? "" : genericView
									.getStringTrimmed("monster name "
											+ (1299L + secondNumber.longValue())));
			// Coded messages never carry a link.
			linkType = "";
			linkData = "";
		} else {
			// args[1] is the part between the first and any second separator.
			String[] args = text.split(":\247 ");
			// a suggested coat of arms is shown as a link carrying its code
			if (args.length > 1 && (args[1].trim().startsWith("#?")
					|| args[1].trim().startsWith("$r?")
					|| args[1].trim().startsWith("$b?"))) {
				// Only the speaker and a fixed label are shown. The link data is the trimmed text
				// with every #?, $r? and $b? removed wherever it occurs.
				line = args[0] + " " + genericView.getStringTrimmed("chat coa suggested");
				linkType = "crest";
				linkData = args[1].trim().replace("#?", "").replace("$r?", "")
						.replace("$b?", "");
			} else {
				line = chatClean(text);
				linkType = "";
				linkData = "";
			}
		}

		// Callers read index 0 as the text, 1 as the link type (empty means no link) and 2 as the
		// link data.
		String[] result = { line, linkType, linkData };
		return result;
	}

	private CharSequence chatUpdate() {
		chat = GameState.chatHistory;
		whisper = GameState.chatWhisper;

		SpannableStringBuilder chattext = new SpannableStringBuilder("");
		// The notice is inserted first, so every later insert at 0 pushes it down. Its colour span
		// starts at 1 to skip the leading newline.
		if (!sfApplication.gameState.guildNotice.equals("")) {
			String notice = chatClean(sfApplication.gameState.guildNotice);
			chattext.insert(0, "\n" + notice);
			try {
				chattext.setSpan(new ForegroundColorSpan(0xffc21bcf), 1,
						1 + notice.length(), 0);
			} catch (Exception ex) {
			}
		}
		// Whispers end up between the chat lines and the notice, each wrapped in tildes.
		for (String entry : whisper) {
			if (entry != null && !entry.equals("") && entry.length() > 0) {
				String[] lineParts = chatLine(entry);
				// Whisper text is cleaned here even when chatLine returned a coded template.
				lineParts[0] = chatClean(lineParts[0]);
				chattext.insert(0, "\n~ " + lineParts[0] + " ~ ");
				try {
					// The span runs from 1 to length + 5 and covers the tildes but not the
					// trailing space. For "abc", the inserted "\n~ abc ~ " has 9 characters and
					// the span covers indexes 1 to 8, "~ abc ~".
					chattext.setSpan(new ForegroundColorSpan(0xffc21bcf), 1,
							1 + (lineParts[0].length() - 1) + 5, 0);
				} catch (Exception ex) {
				}
			}

		}

		// Chat lines are inserted last, so the final array entry ends up on top. They are neither
		// coloured nor cleaned a second time.
		for (String entry : chat) {
			if (entry != null && !entry.equals("")) {
				String[] lineParts = chatLine(entry);
				chattext.insert(0, "\n" + lineParts[0]);
				if (!lineParts[1].equals("")) {
					try {
						// Only lines with a link type get a CrestLinkSpan, which carries the code
						// from lineParts[2]. Any span error is ignored.
						chattext.setSpan(new CrestLinkSpan(this, lineParts[2]),
								1, 1 + lineParts[0].length(), 0);
					} catch (Exception ex) {
					}
				}
			}
		}

		// Every inserted piece starts with a newline, so non-empty text always begins with a line
		// break.
		return chattext.toString().equals("") ? "" : chattext;
	}

	/**
	 * Returns the button from the latest onCreateView, or null if none has run yet.
	 */
	public static ImageButton getReloadButton() {
		return chatreload;
	}

	/**
	 * Inflate the layout for this fragment
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View guildchat = inflater.inflate(R.layout.fragment_guildchat,
				container, false);
		((EditText) guildchat.findViewById(R.id.guildchat_input))
				.setHint(genericView.getTxt(93));
		((Button) guildchat.findViewById(R.id.button_chatsend))
				.setText(genericView.getTxt(83));
		// to enable text links
		chatview = ((TextView) guildchat.findViewById(R.id.guildchat));
		chatview.setMovementMethod(LinkMovementMethod.getInstance());

		chatreload = ((ImageButton) guildchat
				.findViewById(R.id.button_chatreload));
		// While chat polling is on, the reload button shows its gray image.
		if (sfApplication.chatPollEnabled) {
			chatreload.setImageResource(R.drawable.button_gilde_reload_gray);
		}

		chatinput = (EditText) guildchat.findViewById(R.id.guildchat_input);

		if (!sfApplication.gameState.savedChatText.equals("")) {
			((TextView) guildchat.findViewById(R.id.guildchat))
					.setText(sfApplication.gameState.savedChatText);
		}
		// This must come after the chatview lookup above, since update() writes to that view.
		update();
		((EditText) guildchat.findViewById(R.id.guildchat_input))
				.setText(sfApplication.chatMessage);
		return guildchat;
	}

	@Override
	public final void onPause() {
		if (chatview != null) {
			// Stores the shown CharSequence so the next onCreateView can display it.
			sfApplication.gameState.savedChatText = chatview.getText();
		}
		super.onPause();
	}

	/**
	 * Needs chatview from onCreateView. Each call also makes the reload button visible again.
	 */
	public final void update() {
		if (chatreload != null) {
			chatreload.setVisibility(View.VISIBLE);
		}
		chatview.setText(chatUpdate());

	}

}
