/*
 * Checked exception with no extra state and an optional message.
 */
package unnamed;

public final class GameException extends Exception {
    public GameException() {
    }

    public GameException(String string) {
        super(string);
    }
}
