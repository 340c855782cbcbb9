/*
 * Parses a slash-separated record into a progress count, a code with its text, a state and a list
 * of entries. It then splits the game's raw data so entry ids can be checked against its stat
 * blocks. parse must run before the row, alpha and duration methods, which read the entries and
 * fields it builds.
 */
package unnamed;

import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.sfApplication;

public final class ServerEntryParser {
  private String      count;
  public  String      total;
  public  String      text;
  public  String      code;
  private String      state;
  int                 entryCount;
  int selection;
  private String[][]  entries;
  private GameState   game;
  private String[]    fields;

  public ServerEntryParser(GameState gs) {
    game  = gs;
    count = "0";
    total = "0";
    text  = "";
    code  = "-1";
    selection = -1;
    state = "0";
    entryCount = 0;
  }

  private int   checkStatus(int id) {
    // id / 10 is integer division, and the position of that group in orderIds picks a 12-field
    // block starting at 48. A non-"0" field 601 past the block start gives -1, a "0" first field
    // gives -2, and anything else gives 1; for id 57 with 5 at position 2, fields 673 and 72 are
    // checked.
    if (!fields[(GameState.orderIds.indexOf(Integer.valueOf((int)Math.floor(id / 10))) * 12) + 48 + 601].equals("0"))
      return -1;
    else if (fields[(GameState.orderIds.indexOf(Integer.valueOf((int)Math.floor(id / 10))) * 12) + 48 + 0].equals(Integer.toString(0)))
      return -2;
    return 1;
  }

  protected final String  getEntryText(int i) {
    return GameState.itemImagePath(GameState.buildLabel(14, Integer.parseInt(entries[i][1]), 0, ""));
  }

  protected final void loadEntries() {
    // The 5 blocks at 168 are unpacked first, then the 10 blocks at 48, each call returning the
    // array the next one uses.
    fields = game.slashPattern.split(game.rawData);
    int count = 5;
    for (int c = 0; c < count; c++) {
      fields = game.unpackStats(fields, ((c * 12) + 168));
    }
    count = 10;
    for (int c = 0; c < count; c++) {
      fields = game.unpackStats(fields, ((c * 12) + 48));
    }
  }

  /**
   * Layout: count, total and code sit at 1 to 3, state at 5, and the entry count at 7. Entry c
   * takes fields 8 + 3c to 10 + 3c, so entry 2 uses 14 to 16. Incomplete triplets stay arrays of
   * nulls. The enchanting price (selection, in silver) sits at 6.
   */
  final void parse(String s) {
    String[]  fields;

    fields  = game.slashPattern.split(s);
    count   = fields[1];
    total   = fields[2];
    code    = fields[3];
    try {
      // Code 3 reads text 9922; a bad code or failed lookup leaves the previous text.
      text  = genericView.getTxt(Integer.parseInt(fields[3]) + 9920 - 1);
    } catch (Exception e) {

    }
    state   = fields[5];
    try {
      // If field 7 is not a number, neither value changes; if only field 6 fails, the count is
      // already set.
      entryCount = Integer.parseInt(fields[7]);
      selection = Integer.parseInt(fields[6]);
    } catch (NumberFormatException e) {
    }
    entries = new String[entryCount][3];
    int c   = 0;
    while (c < entryCount) {
      if (fields.length > (c * 3) + 8 + 2)
        entries[c] = new String[] { fields[(c * 3) + 8], fields[(c * 3) + 8 + 1], fields[(c * 3) + 8 + 2] };
      c++;
    }
    loadEntries();
  }

  protected final float getPercent() {
    float percent = 0.0f;
    try {
      // Three of twelve gives 25.0. An unparsable value gives 0, while a total of "0" gives
      // infinity or NaN under float division rather than an exception.
      percent = ((Float.parseFloat(count) / Float.parseFloat(total)) * 100);
    }
    catch (Exception ex) {
    }
    return percent;
  }

  protected final int   getColorAlpha(int i) {
    // Entries whose id cannot be parsed, or whose check does not return 1, stay at half alpha
    // 0x80.
    int alpha = 0x80;
    int id;
    try {
      id = Integer.parseInt(entries[i][1]);
    }
    catch(Exception ex) {
      return alpha;
    }
    if (checkStatus(id) == 1)
      alpha = 0xff;
    return alpha;
  }

  protected final boolean allDurationsPositive() {
    boolean d = false;
    for (int c = 0; c < entryCount; c++) {
      long dur = 0;
      try {
        dur = Long.parseLong(entries[c][2]);
      }
      catch (Exception ex) {}
      if (dur <= 0)
        return d;
    }
    d = true;
    return d;
  }

  protected final String[]  buildRow(int i) {
    String[] ret;
    String   r1;
    String   r5;
    int      id; 
    long     dur;

    dur = 0;
    try {
      id = Integer.parseInt(entries[i][1]);
    }
    catch (Exception ex) {
      return new String[12]; 
    }
    // For id 57 this is text 10056, split on |; the row needs at least two parts.
    ret = genericView.getTxt(10000 + id - 1).split("\\|");
    r1  = "";
    r5  = "";
    int st = checkStatus(id);
    if (st == -1)
      r1 = genericView.getTxt(10128);
    else if (st == -2)
      r1 = "";
    else
      r5 += selection; 
    try {
      dur = Long.parseLong(entries[i][2]);
    }
    catch (Exception ex) {
    }
    // Seconds become milliseconds shifted by timeOffset, and the date is wrapped in Unicode
    // left-to-right embedding marks so it keeps its order inside right-to-left text.
    dur = dur * 1000;
    dur += game.timeOffset;
    ret = new String[] {
      ret[0],
      ret[1].replace("#", " ") + "\n",
      sfApplication.formatSafe(genericView.getTxt(10122), new Object[] { "\u202a " + GameState.formatDateTime(dur) + " \u202c" }) + "\n\n" + r1,
      "-1",
      "",
      "",
      "",
      r5,
      "",
      "",
      Integer.toString(14),
      "",
      "",
      "",
      "0"
    };
    return ret;
  }

  public final boolean isActive() {
    return (!state.equals("0"));
  }
}
