/*
 * Tells a new comment apart from a reply.
 */
package de.cyreno.android.libs.clientbackend.core.enums;

public enum PostCommentType {
    NEW,
    REPLY
}
