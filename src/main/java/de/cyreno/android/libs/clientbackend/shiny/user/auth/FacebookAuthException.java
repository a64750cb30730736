package de.cyreno.android.libs.clientbackend.shiny.user.auth;

/**
 * Exception type for different facebook auth failure types.
 */
public class FacebookAuthException extends Exception
{
}
