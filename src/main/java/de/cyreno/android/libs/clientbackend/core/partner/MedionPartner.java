/*
 * Partner variant that replaces the three ad client-setting keys with its own fixed patterns,
 * ignoring the default passed in; everything else is inherited from Partner.
 */
package de.cyreno.android.libs.clientbackend.core.partner;

public class MedionPartner extends Partner {

    public MedionPartner(String name) {
        super(name);
    }
    public MedionPartner(String name, String additional_info){ super(name, additional_info); }

    @Override
    public String getClientSettingsBannerAdsEnabled(String dflt) {
        // Each pattern returned here and below contains one unfilled %s placeholder.
        return "android_%s_medion_banner_ads_enabled";
    }

    @Override
    public String getClientSettingsBannerAdsOverride(String dflt) {
        return "android_%s_medion_banner_ads_override_enabled";
    }

    @Override
    public String getClientSettingsVideoAdsRatio(String dflt) {
        return "android_%s_medion_video_ads_ratio";
    }

}
