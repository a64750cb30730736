/*
 * Builds the Partner for this device from the system property ro.cyreno.partnerid, whose value has
 * the form name or name:info; only medion gets a dedicated subclass.
 */
package de.cyreno.android.libs.clientbackend.core.partner;

import java.lang.reflect.Method;

public class PartnerFactory {

    private static final String PARTNER_ID_PROPERTY_KEY = "ro.cyreno.partnerid";

    public static Partner getPartner () {
        String partner = "";
        String additional_info = "";

        try {
            // SystemProperties is a hidden platform class, so it is reached by reflection.
            Class<?> getPropClass = Class.forName("android.os.SystemProperties");
            Method getPropMethod = getPropClass.getMethod("get", String.class);

            if (getPropMethod != null) {
                String[] parts = ((String) getPropMethod.invoke(null, PARTNER_ID_PROPERTY_KEY)).split(":");
                partner = parts[0];
                if (parts.length > 1)
                    additional_info = parts[1];
                else
                    additional_info = "";
            }
        } catch (Exception e) {
            // ignored, we'll just return a default partner object instead
        }

        // A failed or empty lookup leaves partner empty, which takes the default branch.
        switch (partner){
            case "medion":
                return new MedionPartner(partner, additional_info);

            default:
                // Unknown ids yield a partner with an empty name and no info, discarding what was
                // read.
                return new Partner();
        }
    }

}
