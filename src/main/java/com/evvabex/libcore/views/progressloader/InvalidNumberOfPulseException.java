/*
 * Checked exception whose fixed message requires a pulse count from 2 to 6.
 */
package com.evvabex.libcore.views.progressloader;

public class InvalidNumberOfPulseException extends Exception {
    @Override
    public String getMessage() {
        return "The number of pulse must be between 2 and 6";
    }
}
