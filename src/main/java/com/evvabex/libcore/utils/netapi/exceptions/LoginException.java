/*
 * Marks an expired login: signalled for errno 99, it leads to the login screen.
 */
package com.evvabex.libcore.utils.netapi.exceptions;

public class LoginException extends Exception {
}
