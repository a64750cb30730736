/*
 * Describes the partner build a device belongs to, as a name plus optional extra info, and uses
 * both to pick the most specific Android resource. The three client-settings methods return their
 * argument unchanged, and subclasses override them to substitute their own keys.
 */
package de.cyreno.android.libs.clientbackend.core.partner;

import android.content.Context;

public class Partner {
    private String name;
    /**
     * An empty string means no extra info; getRessourceId and toString both test for it.
     */
    private String additional_info = "";

    public Partner (String name) {
        this.name = name;
    }
    public Partner (String name, String additional_info) {
        this.name = name;
        this.additional_info = additional_info;
    }

    public Partner() {
        this("");
    }

    public final String getName()
    {
        return name;
    }

    public final String getAdditional_info() {
        return additional_info;
    }

    /**
     * Tries up to three names in turn and returns the first id found, since getIdentifier yields 0
     * for a missing name. For base logo, name medion and info x, it tries logo_medion_x, then
     * logo_medion, then logo, so 0 comes back only when all three are absent.
     */
    public final int getRessourceId(Context context, String ressource_base_name, String ressource_type) {
        String package_name = context.getPackageName();
        int resId;

        // try to find most specific resource first
        if (! additional_info.equals("")) {
            resId = context.getResources().getIdentifier(
                            ressource_base_name + "_" + name + "_" + additional_info,
                            ressource_type,
                            package_name);

            if (resId != 0) return resId;
        }

        // then try partner specific resource
        resId = context.getResources().getIdentifier(
                ressource_base_name + "_" + name,
                ressource_type,
                package_name);

        if (resId != 0) return resId;

        // finally use the default resource
        return context.getResources().getIdentifier(
                ressource_base_name,
                ressource_type,
                package_name);
    }

    @Override
    public String toString (){
        String id = name;

        // Name medion with info x gives medion:x; with no info it is just medion.
        if (!"".equals(additional_info))
            id += ":" + additional_info;

        return id;
    }

    public String getClientSettingsBannerAdsEnabled(String dflt) {
		return dflt;
    }

    public String getClientSettingsBannerAdsOverride(String dflt) {
		return dflt;
    }

    public String getClientSettingsVideoAdsRatio(String dflt) {
        return dflt;
    }

}
