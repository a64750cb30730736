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
     * For CC, TW, FB and YT this returns the lowercase names of other sources. PC, CI, GOOGLE and
     * NONE give null. A null source throws NullPointerException at the switch.
     */
    public static String[] getCommentsOfSource(ChatSystemType source){

        String[] cst = null;

        switch (source){
            case CC:
                // CC lists only TW, FB and YT, and the order differs per source.
                String[] cstCC = {TW.toString().toLowerCase(), FB.toString().toLowerCase(), YT.toString().toLowerCase()};
                cst = cstCC;
                break;
            case TW:
                String[] cstTW = {CC.toString().toLowerCase(), FB.toString().toLowerCase(), PC.toString().toLowerCase(), CI.toString().toLowerCase(), YT.toString().toLowerCase()};
                cst = cstTW;
                break;
            case FB:
                String[] cstFB = {TW.toString().toLowerCase(), CC.toString().toLowerCase(), YT.toString().toLowerCase(), PC.toString().toLowerCase(), CI.toString().toLowerCase()};
                cst = cstFB;
                break;
            case YT:
                String[] cstYT = {CC.toString().toLowerCase(), FB.toString().toLowerCase(), PC.toString().toLowerCase(), CI.toString().toLowerCase(), TW.toString().toLowerCase()};
                cst = cstYT;
                break;
            case NONE:
                break;
        }

        return cst;
    }
}
