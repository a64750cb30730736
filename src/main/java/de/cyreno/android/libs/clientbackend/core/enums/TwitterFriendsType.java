/*
 * Selects followers or followings as the kind of Twitter friends to use.
 */
package de.cyreno.android.libs.clientbackend.core.enums;

public enum TwitterFriendsType {
	FOLLOWERS,
	FOLLOWINGS
}
