/*
 * Requirement for a cached CFUserModel whose id key is "user_id".
 */
package de.cyreno.android.libs.common_ui.ui.helper.requirements_resolver.requirements;

import de.cyreno.android.libs.clientbackend.shiny.models.models.user.CFUserModel;

public class UserRequirement extends CachableRequirement<CFUserModel> {

	@Override
	protected Class<CFUserModel> getCachableClass() {
		return CFUserModel.class;
	}

	@Override
	protected String getIdKey() {
		return "user_id";
	}

}
