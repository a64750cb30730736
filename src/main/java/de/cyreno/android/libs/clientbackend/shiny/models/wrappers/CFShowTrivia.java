/*
 * Loads trivia for one show from the news path, sending the inherited id as show_id, and keeps it
 * as CFShowTriviaModel objects in model_reference_list. The response is a JSON array of
 * CFNewsTrivia that getModelListOfDataList maps to models. The database form is the same array
 * rebuilt from each model's getData, and deserializeFromDatabase maps it back the same way.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.wrappers;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.core.data.CFNewsTrivia;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.models.models.AbstractCFDataModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFShowTriviaModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.errors.ModelException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class CFShowTrivia extends AbstractCFDataWrapper<CFShowTriviaModel> {
	@Override
	protected List<CFShowTriviaModel> handleApiResponse (ApiHttpResponse response) throws ModelException
	{

		return AbstractCFDataModel.getModelListOfDataList(CFShowTriviaModel.class, JSONUtils.parseJsonArray(response.getContent(), CFNewsTrivia.class));
	}

	@Override
	protected String getApiPath ()
	{
		return "restapi/news";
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
		// 86400000, which is one day in milliseconds.
		return 24 * 60 * 60 * 1000;
	}

	@Override
	public String serializeForDatabase ()
	{
		ObjectMapper mapper = new ObjectMapper();

		List<CFNewsTrivia> data = new ArrayList<>();
		// Iterates model_reference_list, so trivia must be loaded before serializing.
		for (CFShowTriviaModel cfShowTriviaModel : model_reference_list) {
			data.add(cfShowTriviaModel.getData());
		}

		String s = "";
		try {
			s = mapper.writeValueAsString(data);
		} catch (IOException e) {
		}

		return s;
	}

	@Override
	public void deserializeFromDatabase (String serialized_object)
	{
		// Sets model_reference_list directly, bypassing handleApiResponse.
		model_reference_list = AbstractCFDataModel.getModelListOfDataList(CFShowTriviaModel.class, JSONUtils.parseJsonArray(serialized_object, CFNewsTrivia.class));
	}

	public List<CFShowTriviaModel> getTrivia ()
	{
		// Falls back to a fresh empty list when nothing is loaded, so callers need no null check.
		return model_reference_list == null ? new ArrayList<CFShowTriviaModel>() : model_reference_list;
	}
}
