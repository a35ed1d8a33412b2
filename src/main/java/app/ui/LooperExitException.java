/*
 * Unchecked exception with a fixed message about ending a looper.
 */
package app.ui;

public class LooperExitException extends RuntimeException {

    public LooperExitException() {
        super("Thrown to end looper");
    }
}
