/*
 * Checked exception; QueryReader fills its message from ExceptionMessages.
 */
package com.belvivo.exceptions;

public class BelviVoException extends Exception {
    public BelviVoException(String message) {
        super(message);
    }
}
