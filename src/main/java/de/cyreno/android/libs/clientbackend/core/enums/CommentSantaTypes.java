/*
 * Names the item types comment, checkin and status, plus NONE.
 */
package de.cyreno.android.libs.clientbackend.core.enums;

public enum  CommentSantaTypes {
    comment,
    checkin,
    status,
    NONE;

    /**
     * Only status yields an array, {"comment", "checkin"}; every other value returns null.
     */
    public static String[] getSantaStrings(CommentSantaTypes santa){
        String[] retVal = null;

        switch (santa){
            case status:
                retVal =  new String[]{comment.toString(), checkin.toString()};
                break;
            case NONE:
                retVal = null;
                break;
        }
        return retVal;
    }
}
