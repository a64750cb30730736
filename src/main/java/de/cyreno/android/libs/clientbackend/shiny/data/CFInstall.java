/*
 * Describes an install's referral state: a referral count, a referral URL, whether a referrer
 * exists, and UI values with a referral limit and a claim string. SingleWrapper lets Jackson read
 * a JSON object that holds one install under the install key. Each constructor call takes the next
 * value of a static counter as its uid. That uid is hidden from JSON.
 */
package de.cyreno.android.libs.clientbackend.shiny.data;

import de.cyreno.android.libs.clientbackend.core.data.CFDataEntity;

import org.codehaus.jackson.annotate.JsonIgnore;

public class CFInstall extends CFDataEntity {

	/**
	 * Post-incremented in the constructor, so the first instance gets uid "0", the second "1", and
	 * so on.
	 */
	private static int instance_count = 0;
	
	/**
	 * Its single public field is bound by name, so the enclosing JSON must use the key install.
	 */
	public static class SingleWrapper {
		public CFInstall install;
	}
	
	public static class UI {
		public int max_referrals;
		public String android_claim;
	}
	
	private String id;
	
	private int referral_count;	
	private String referral_url;
	private UI ui;
	private boolean has_referrer;

	public CFInstall() {
		id = String.valueOf(instance_count++);
	}
	
	public int getReferral_count() {
		return referral_count;
	}

	public void setReferral_count(int referral_count) {
		this.referral_count = referral_count;
	}

	public String getReferral_url() {
		return referral_url;
	}

	public void setReferral_url(String referral_url) {
		this.referral_url = referral_url;
	}

	public UI getUi() {
		return ui;
	}

	public void setUi(UI ui) {
		this.ui = ui;
	}

	public boolean isHas_referrer() {
		return has_referrer;
	}

	public void setHas_referrer(boolean has_referrer) {
		this.has_referrer = has_referrer;
	}

	@Override
	@JsonIgnore
	public String getUid() {
		return id;
	}

}
