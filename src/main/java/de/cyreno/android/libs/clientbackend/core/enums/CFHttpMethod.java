/*
 * Names the four HTTP request methods GET, PUT, POST and DELETE.
 */
package de.cyreno.android.libs.clientbackend.core.enums;

public enum CFHttpMethod {
	GET,
	PUT,
	POST,
	DELETE,
}
