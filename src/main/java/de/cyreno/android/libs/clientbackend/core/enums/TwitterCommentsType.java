/*
 * Selects between statuses and favourites as the kind of Twitter comments.
 */
package de.cyreno.android.libs.clientbackend.core.enums;

public enum TwitterCommentsType {
	STATUSES,
	FAVOURITES
}
