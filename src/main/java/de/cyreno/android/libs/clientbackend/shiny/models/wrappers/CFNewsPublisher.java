/*
 * Loads the latest news for one publisher, whose inherited id is sent as the publisher parameter,
 * and lets callers page back to older items. The first page uses getApiPath and getApiParams.
 * newsMore sends a NewsMoreCall with the same path and parameters plus an end_time taken from a
 * given news item. It parses the reply with the same handleApiResponse and puts each item and this
 * wrapper into CacheController. For the database, the CFNews data behind model_reference_list is
 * wrapped in JSONStructure, and models are rebuilt from it on restore.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.wrappers;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.api.calls.AbstractApiCall;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.data.CFNews;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.FailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFNewsModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.errors.ModelException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CFNewsPublisher extends AbstractCFDataWrapper<CFNewsModel> {
	@Override
	protected String getApiPath ()
	{
		return "api/last_news";
	}

	@Override
	protected Map<String, String> getApiParams ()
	{
		Map<String, String> params = new HashMap<>();
		params.put("publisher", getId());
		// Asks for at most 10 items of three news types, with the types passed as one bracketed
		// string.
		params.put("types", "[cf_news,tw_news,fb_news]");
		params.put("limit", "10");

		return params;
	}

	/**
	 * latestNews must have a published_at date, because NewsMoreCall reads it to build end_time.
	 * The promise resolves with only the newly fetched page, not with model_reference_list.
	 */
	public Promise<List<CFNewsModel>, Exception, Void> newsMore (final CFNewsModel latestNews)
	{
		final Deferred<List<CFNewsModel>, Exception, Void> dfd = new DeferredObject<>();

		new NewsMoreCall(latestNews).get()
				.done(new DoneCallback<ApiHttpResponse>() {
					@Override
					public void onDone (ApiHttpResponse response)
					{
						List<CFNewsModel> news = new ArrayList<>();
						try {
							List<CFNewsModel> data = handleApiResponse(response);

							// store all retrieved news
							for (CFNewsModel cur_news : data) {
								news.add(cur_news);
								// Each item is cached on its own, and the wrapper itself is put
								// once after the loop.
								CacheController.getInstance().put(cur_news);
							}

							CacheController.getInstance().put(CFNewsPublisher.this);


						} catch (Exception e) {
							dfd.reject(e);
							return;
						}

						// Resolves with the collected news. If handling the response throws, the
						// promise is rejected with that exception instead.
						dfd.resolve(news);
					}
				})
				.fail(new FailDelegation<List<CFNewsModel>>(dfd));

		return dfd.promise();
	}


	@Override
	protected List<CFNewsModel> handleApiResponse (ApiHttpResponse response) throws ModelException
	{
		JsonNode json_response = response.getContent();

		List<CFNews> news = JSONUtils.parseJsonArray(json_response, CFNews.class);
		return createNewsList(news);
	}

	private List<CFNewsModel> createNewsList (List<CFNews> news)
	{
		List<CFNewsModel> all_news = new ArrayList<>();

		for (CFNews cur_news : news) {
			all_news.add(new CFNewsModel(cur_news));
		}

		return all_news;
	}

	@Override
	public int getTTL ()
	{
		return 5 * 60 * 1000;
	}

	/**
	 * Returns the inherited list itself, not a copy.
	 */
	public List<CFNewsModel> getNews ()
	{
		return model_reference_list;
	}

	@Override
	public String serializeForDatabase ()
	{
		ObjectMapper mapper = new ObjectMapper();

		List<CFNews> data = new ArrayList<>();
		for (CFNewsModel news : model_reference_list) {
			data.add(news.getData());
		}

		JSONStructure structure = new JSONStructure();
		structure.news = data;

		String s = "";
		try {
			s = mapper.writeValueAsString(structure);
		} catch (IOException e) {
		}

		return s;
	}

	@Override
	public void deserializeFromDatabase (String serialized_object)
	{
		JSONStructure struct = JSONUtils.parseJsonObject(serialized_object, JSONStructure.class);
		// Replaces model_reference_list with fresh models built from the stored CFNews list.
		model_reference_list = createNewsList(struct.news);
	}

	/* private json stuff goes here */
	public static class JSONStructure {
		public List<CFNews> news;
	}

	private class NewsMoreCall extends AbstractApiCall {

		/**
		 * Prints a 24-hour year-month-day hour:minute:second timestamp with no zone part.
		 */
		public DateTimeFormatter DATE_FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

		private CFNewsModel latestNews;

		public NewsMoreCall(CFNewsModel latestNews)
		{
			this.latestNews = latestNews;
		}

		@Override
		protected Map<String, String> getParams ()
		{
			// getApiParams builds a new map on each call, so adding end_time here does not change
			// the first-page request.
			String durationString = DATE_FORMAT.print(latestNews.getData().getPublished_at().getMillis());
			Map<String, String> params = CFNewsPublisher.this.getApiParams();
			params.put("end_time", durationString);
			return params;
		}

		@Override
		protected String getPath ()
		{
			return CFNewsPublisher.this.getApiPath();
		}
	}
}
