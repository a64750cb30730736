/*
 * Names chat sources and, for some of them, lists the lowercase names of other sources.
 */
package de.cyreno.android.libs.clientbackend.core.enums;

public enum ChatSystemType {
    CC,
    TW,
    FB,
    PC,
    CI,
    YT,
    NONE,
    GOOGLE;

    /**
     * Returns lowercase names of other constants; for example, CC gives {"tw", "fb", "yt"}. Any
     * source without a case, NONE included, returns null, and a null source throws
     * NullPointerException at the switch.
     */
    public static String[] getCommentsOfSource(ChatSystemType source){

        String[] cst = null;

        switch (source){
            case CC:
                cst = new String[]{TW.toString().toLowerCase(), FB.toString().toLowerCase(), YT.toString().toLowerCase()};
                break;
            case TW:
                cst = new String[]{CC.toString().toLowerCase(), FB.toString().toLowerCase(), PC.toString().toLowerCase(), CI.toString().toLowerCase(), YT.toString().toLowerCase()};
                break;
            case FB:
                cst = new String[]{TW.toString().toLowerCase(), CC.toString().toLowerCase(), YT.toString().toLowerCase(), PC.toString().toLowerCase(), CI.toString().toLowerCase()};
                break;
            case YT:
                cst = new String[]{CC.toString().toLowerCase(), FB.toString().toLowerCase(), PC.toString().toLowerCase(), CI.toString().toLowerCase(), TW.toString().toLowerCase()};
                break;
            case NONE:
                break;
        }

        return cst;
    }
}
