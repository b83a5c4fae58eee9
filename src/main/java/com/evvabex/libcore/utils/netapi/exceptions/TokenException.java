/*
 * Checked exception that carries no fields or message of its own.
 */
package com.evvabex.libcore.utils.netapi.exceptions;

public class TokenException extends Exception {
}
