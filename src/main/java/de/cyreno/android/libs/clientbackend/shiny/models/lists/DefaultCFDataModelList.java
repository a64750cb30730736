/*
 * Fixes the request shape shared by the concrete lists: path "api/list/" plus the subclass's name,
 * at most 60 ids per request, and the ids sent as one bracketed parameter. These overrides are
 * final, so a subclass supplies only its API class name and the data hooks.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.lists;

import android.text.TextUtils;

import de.cyreno.android.libs.clientbackend.shiny.models.models.AbstractCFDataModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DefaultCFDataModelList<M extends AbstractCFDataModel> extends AbstractCFDataModelList<M> {
	protected DefaultCFDataModelList(Class<M> cls, List<String> ids) {
		super(cls, ids);
	}

	@Override
	protected final String getApiPath() {
		return "api/list/" + getApiClassName();
	}

	@Override
	protected final int getMaximumRequestIdsCount() {
		return 60;
	}

	@Override
	protected final Map<String, String> getApiParams(List<String> request_ids) {
		Map<String, String> params = new HashMap<>();
		// Ids "7" and "12" become the parameter ids=[7,12], with no quotes or spaces around the
		// ids.
		params.put("ids", String.format("[%s]", TextUtils.join(",", request_ids)));
		return params;
	}

	protected abstract String getApiClassName();

}
