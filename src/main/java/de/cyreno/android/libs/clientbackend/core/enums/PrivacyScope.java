/*
 * Visibility scopes: public, or limited to friends.
 */
package de.cyreno.android.libs.clientbackend.core.enums;

public enum  PrivacyScope {
	PUBLIC,
	FRIENDS
}
