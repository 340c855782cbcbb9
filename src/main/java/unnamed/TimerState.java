package unnamed;

import com.ralletro.shakesfidgetclassic.sfApplication;

/**
 * Holds timer and table values read in one fixed order from a slash-separated record. It is the
 * idle game (GameState.timers): scale is the money, speed the runes, bonus the pending runes, tiers
 * and tierTimes the merchant's three offers and their prices, start and end the merchant's window.
 */
public final class TimerState {
  protected long[]    cooldowns;
  protected long[]    ranges;
  public long[]       amounts;
  protected long[]    limits;
  public long[]    durations;
  public int[]     tiers;
  public long[]    tierTimes;
  protected double[]  factors;
  protected double[]  weights;
  protected double[]  offsets;
  protected double[]  multipliers;
  protected double[]  minimums;
  public double       scale;
  public double       speed;
  public double       bonus;
  private long        endTime;
  private long        startTime;

  /**
   * Any required field that is missing or not numeric throws, and no instance is made. With every
   * field present there are 118 fields: the amounts table is at 3 to 12, start and end at 63 and
   * 64, the optional block at 71 to 76, and the minimums table at 108 to 117.
   */
  TimerState(GameState game, String s) {
    int c;
    String  fields[];
    int i;
    
    i = 0;
    fields = game.slashPattern.split(s);
    // These three are parsed only to reject non-numeric input; the values are discarded.
    Long.parseLong(fields[i]);
    i++;
    Long.parseLong(fields[i++]);
    Long.parseLong(fields[i++]);
    amounts = new long[10];
    c = 0;
    while (c < amounts.length) {
      amounts[c] = Long.parseLong(fields[i++]);
      c++;
    }
    factors = new double[10];
    c = 0;
    while (c < factors.length) {
      factors[c] = Double.parseDouble(fields[i++]);
      c++;
    }
    durations = new long[10];
    c = 0;
    while (c < durations.length) {
      durations[c] = Long.parseLong(fields[i++]);
      c++;
    }
    cooldowns = new long[10];
    c = 0;
    while (c < cooldowns.length) {
      cooldowns[c] = Long.parseLong(fields[i++]);
      c++;
    }
    ranges = new long[10];
    c = 0;
    while (c < ranges.length) {
      ranges[c] = Long.parseLong(fields[i++]);
      c++;
    }
    limits  = new long[10];
    c       = 0;
    while (c < limits.length) {
      limits[c] = Long.parseLong(fields[i++]);
      c++;
    }
    // Both times are compared with sfApplication.serverTimeSeconds() and must use its units.
    startTime  = Long.parseLong(fields[i++]);
    endTime    = Long.parseLong(fields[i++]);
    tiers   = new int[3];
    c       = 0;
    while (c < 3) {
      tiers[c] = Integer.parseInt(fields[i++]);
      c++;
    }
    tierTimes = new long[3];
    c         = 0;
    while (c < 3) {
      tierTimes[c] = Long.parseLong(fields[i++]);
      c++;
    }

    // optional values: parsing stops at the first bad one, the index still moves past the whole block
    int optStart = i;
    try {
      Double.parseDouble(fields[i++]);
      scale = Double.parseDouble(fields[i++]);
      Double.parseDouble(fields[i++]);
      Double.parseDouble(fields[i++]);
      speed = Double.parseDouble(fields[i++]);
      bonus = Double.parseDouble(fields[i++]);
    }
    catch (Exception ex) { }
    i = optStart + 6;

    // Parsed only for validation; the value is not kept.
    Double.parseDouble(fields[i++]);
    weights     = new double[10];
    c           = 0;
    while (c < weights.length) {
      weights[c] = Double.parseDouble(fields[i++]);
      c++;
    }
    offsets   = new double[10];
    c         = 0;
    while (c < offsets.length) {
      offsets[c] = Double.parseDouble(fields[i++]);
      c++;
    }
    multipliers = new double[10];
    c           = 0;
    while (c < multipliers.length) {
      multipliers[c] = Double.parseDouble(fields[i++]);
      c++;
    }
    minimums  = new double[10];
    c         = 0;
    while (c < minimums.length) {
      minimums[c] = Double.parseDouble(fields[i++]);
      c++;
    }
  }

  /**
   * Positive while the start time is still ahead, negative once it has passed.
   */
  public final long getStartRemaining() {
    return (startTime - sfApplication.serverTimeSeconds());
  }

  public final long getEndRemaining() {
    return (endTime - sfApplication.serverTimeSeconds());
  }

  /**
   * Strictly greater: the exact end instant already counts as not running.
   */
  public final boolean      isRunning() {
    return (getEndRemaining() > 0);
  }
}
