/*
 * Loads paid content for one show, sending the inherited id as show_id, and keeps it as
 * CFPaidContentModel objects in model_reference_list. The response body is a JSON array of
 * CFPaidContent that getModelListOfDataList turns into models. The database form is that same
 * array rebuilt from each model's data, so storing and restoring mirror the response parsing.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.wrappers;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.core.data.CFPaidContent;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.models.models.AbstractCFDataModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFPaidContentModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.errors.ModelException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class CFShowPaidContent extends AbstractCFDataWrapper<CFPaidContentModel> {
	@Override
	protected List<CFPaidContentModel> handleApiResponse (ApiHttpResponse response) throws ModelException
	{
		return AbstractCFDataModel.getModelListOfDataList(CFPaidContentModel.class, JSONUtils.parseJsonArray(response.getContent(), CFPaidContent.class));
	}

	@Override
	protected String getApiPath ()
	{
		return "/restapi/paid_content";
	}

	@Override
	protected Map<String, String> getApiParams ()
	{
		Map<String, String> params = new HashMap<>();
		params.put("show_id", getId());

		return params;
	}

	@Override
	public int getTTL ()
	{
		// 24 * 60 * 60 * 1000 = 86400000, which is one day in milliseconds.
		return 24 * 60 * 60 * 1000;
	}

	@Override
	public String serializeForDatabase ()
	{
		List<CFPaidContent> data = new ArrayList<>();
		// Iterates model_reference_list, so content must be loaded before serializing.
		for (CFPaidContentModel paidContentModel : model_reference_list) {
			data.add(paidContentModel.getData());
		}

		String s = "";
		try {
			s = new ObjectMapper().writeValueAsString(data);
		} catch (IOException e) {
		}

		return s;
	}

	@Override
	public void deserializeFromDatabase (String serialized_object)
	{
		// Sets model_reference_list directly instead of going through handleApiResponse.
		model_reference_list = AbstractCFDataModel.getModelListOfDataList(CFPaidContentModel.class, JSONUtils.parseJsonArray(serialized_object, CFPaidContent.class));
	}

	public List<CFPaidContentModel> getPaidContent ()
	{
		// When nothing is loaded it returns a new empty list, so callers never get null. Adding to
		// that list stores nothing.
		return model_reference_list == null ? new ArrayList<CFPaidContentModel>() : model_reference_list;
	}
}
