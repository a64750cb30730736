/*
 * Signals that the user canceled the Facebook login, rejecting its promise.
 */
package de.cyreno.android.libs.clientbackend.shiny.user.auth;

public class FacebookAuthCanceledException extends Exception
{
}
