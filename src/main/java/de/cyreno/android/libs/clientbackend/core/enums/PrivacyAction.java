/*
 * Two privacy actions: BLOCK and its reverse, UNBLOCK.
 */
package de.cyreno.android.libs.clientbackend.core.enums;

public enum PrivacyAction {
	BLOCK,
	UNBLOCK
}
