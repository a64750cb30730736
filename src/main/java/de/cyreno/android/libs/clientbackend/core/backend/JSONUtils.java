/*
 * Wraps one shared Jackson mapper to read JSON trees, objects and typed lists from streams,
 * strings, trees or byte arrays. Each public overload passes its source to a private method that
 * picks a read call by the runtime type of the source. Read errors are printed and turned into a
 * default result (null, an empty list or a bare instance) instead of being thrown. The highlight
 * methods split one root object into five show lists keyed by category. The nested serializer and
 * deserializers convert dates using the formats that DateHelper provides.
 */
package de.cyreno.android.libs.clientbackend.core.backend;

import de.cyreno.android.libs.clientbackend.core.data.CFShow;
import de.cyreno.android.libs.clientbackend.core.enums.CategoryType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializerProvider;
import org.codehaus.jackson.map.type.TypeFactory;
import org.codehaus.jackson.type.TypeReference;

/**
 * Helper methods to parse JSON. Uses the Jackson library.
 */
public class JSONUtils {

	@SuppressWarnings("unused")
	private static final String TAG = JSONUtils.class.getSimpleName();

	public static ObjectMapper getMapper() {
		return mapper;
	}

	/**
	 * Every parse method and both deserializers read through this one instance, the deserializers
	 * by way of getMapper.
	 */
	private static final ObjectMapper mapper = ConfiguredObjectMapper.getInstance();


	public static JsonNode parseJson(InputStream source) {
		return parseAllJson(source);
	}

	public static JsonNode parseJson(String source) {
		return parseAllJson(source);
	}

	public static <T> T parseJsonObject(InputStream source, Class<T> t) {
		return parseAllJson(source, t);
	}

	public static <T> T parseJsonObject(String source, Class<T> t) {
		return parseAllJson(source, t);
	}

	public static <T> T parseJsonObject(JsonNode source, Class<T> t) {
		return parseAllJson(source, t);
	}

	public static <T> T parseJsonObject(byte[] source, Class<T> t) {
		return parseAllJson(source, t);
	}

	public static <T> List<T> parseJsonArray(InputStream source, Class<T> t) {
		return parseAllJsonArray(source, t);
	}

	public static <T> List<T> parseJsonArray(String source, Class<T> t) {
		return parseAllJsonArray(source, t);
	}

	public static <T> List<T> parseJsonArray(JsonNode source, Class<T> t) {
		return parseAllJsonArray(source, t);
	}

	public static <T> List<T> parseJsonArray(byte[] source, Class<T> t) {
		return parseAllJsonArray(source, t);
	}

	/**
	 * Only InputStream and String are handled here, so any other source type, or a read that
	 * fails, returns null.
	 */
	private static JsonNode parseAllJson(Object source) {
		JsonNode node = null;
		if (source instanceof InputStream) {
			try {
				node = mapper.readTree((InputStream) source);
			} catch (JsonProcessingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (source instanceof String) {
			try {
				node = mapper.readTree((String) source);
			} catch (JsonProcessingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return node;
	}


	private static <T> List<T> parseAllJsonArray(Object source, Class<T> t) {
		TypeFactory tf = TypeFactory.defaultInstance();
		// Starts as an empty list, so an unsupported source type or a failed read returns an empty
		// list rather than null.
		List<T> obj = new ArrayList<T>();
		try {
			if (source instanceof InputStream) {
				obj = mapper
						.readValue(
								(InputStream) source,
								tf.constructCollectionType(ArrayList.class,
										t));
			} else if (source instanceof JsonNode) {
				obj = mapper.readValue(
						(JsonNode) source,
						tf.constructCollectionType(ArrayList.class,
								t));
			}

			else if (source instanceof String) {
				obj = mapper.readValue(
						(String) source,
						tf.constructCollectionType(ArrayList.class,
								t));
			} else if (source instanceof byte[]) {
				obj = mapper.readValue(
						(byte[]) source,
						tf.constructCollectionType(ArrayList.class,
								t));
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return obj;
	}

	private static <T> T parseAllJson(Object source, Class<T> t) {
		// The reference is built from the type variable T, so it names no concrete class and the
		// read yields a generic structure; the convertValue call below then maps that structure
		// onto t.
		TypeReference<T> ref = new TypeReference<T>() {
		};
		TypeFactory tf = TypeFactory.defaultInstance();
		Object o = null;

		try {
			// This no-arg instance is the fallback: if reading fails it is what gets returned, and
			// if T has no accessible no-arg constructor, o stays null.
			o = (Object) t.newInstance();

		} catch (InstantiationException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		}

		try {
			if (source instanceof InputStream) {
				o = mapper.readValue((InputStream) source, tf.constructType(ref));
			} else if (source instanceof JsonNode) {
				o = mapper.readValue((JsonNode) source, tf.constructType(ref));
			} else if (source instanceof String) {
				o = mapper.readValue((String) source, tf.constructType(ref));
			} else if (source instanceof byte[]) {
				o = mapper.readValue((byte[]) source, tf.constructType(ref));
			}

			// An unsupported source type skips every read branch and reaches this line with the
			// bare instance, which is then converted onto t again.
			o = mapper.convertValue(o, t);

		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return (T) o;
	}

	@Deprecated
	public static HashMap<CategoryType, List<CFShow>> deserealizeHighlightShows(InputStream json) {

		HashMap<CategoryType, List<CFShow>> hlShows = new HashMap<CategoryType, List<CFShow>>();
		List<CFShow> topics = new ArrayList<CFShow>();
		List<CFShow> featured = new ArrayList<CFShow>();
		List<CFShow> nows = new ArrayList<CFShow>();
		List<CFShow> disscussed = new ArrayList<CFShow>();
		List<CFShow> hero = new ArrayList<CFShow>();


		// A stream that cannot be read gives a null root, so the map still gets all five keys,
		// each holding an empty list.
		JsonNode rootNode = parseJson(json);

		if (rootNode != null) {

			// The hero list always gets exactly one element here, taken from the single object
			// under "hero".
			hero.add(extractHeroShow(rootNode));
			topics = extractTopicsShows(rootNode);
			featured = extractFeaturedShows(rootNode);
			nows = extractNowShows(rootNode);
			disscussed = extractDiscussedShows(rootNode);
		}
		hlShows.put(CategoryType.HERO, hero);
		hlShows.put(CategoryType.TOP10, topics);
		hlShows.put(CategoryType.FEATURED, featured);
		hlShows.put(CategoryType.NOW, nows);
		hlShows.put(CategoryType.DISSCUSSED, disscussed);

		return hlShows;
	}

	@Deprecated
	private static List<CFShow> extractDiscussedShows(JsonNode node) {
		// Jackson's path returns a missing node rather than null for an absent key, so no null
		// check is needed before the array parse.
		JsonNode discussedNode = node.path("discussed");

		return JSONUtils.parseJsonArray(discussedNode, CFShow.class);
	}

	@Deprecated
	private static List<CFShow> extractTopicsShows(JsonNode node) {
		JsonNode topicsNode = node.path("topics");

		return JSONUtils.parseJsonArray(topicsNode, CFShow.class);
	}

	@Deprecated
	private static List<CFShow> extractFeaturedShows(JsonNode node) {
		JsonNode featuredNode = node.path("featured");

		return JSONUtils.parseJsonArray(featuredNode, CFShow.class);
	}

	@Deprecated
	private static List<CFShow> extractNowShows(JsonNode node) {
		JsonNode nowNode = node.path("now");

		return JSONUtils.parseJsonArray(nowNode, CFShow.class);
	}

	@Deprecated
	private static CFShow extractHeroShow(JsonNode node) {
		JsonNode heroNode = node.path("hero");

		return JSONUtils.parseJsonObject(heroNode, CFShow.class);
	}


	public static class CFDateTimeSerializer extends JsonSerializer<Date> {


		/* (non-Javadoc)
		 * @see org.codehaus.jackson.map.JsonSerializer#serialize(java.lang.Object, org.codehaus.jackson.JsonGenerator, org.codehaus.jackson.map.SerializerProvider)
		 */
		@Override
		public void serialize(Date date, JsonGenerator generator, SerializerProvider provider) throws IOException {
			// A null format makes getFormatedDateString use the "yyyy-MM-dd HH:mm:ss" pattern in
			// the default time zone, the same layout CFDateTimeDeserializer reads back.
			generator.writeString(DateHelper.getFormatedDateString(date, null));
		}

	}

	public static class CFDateTimeDeserializer extends JsonDeserializer<Date> {



		/* (non-Javadoc)
		 * @see org.codehaus.jackson.map.JsonDeserializer#deserialize(org.codehaus.jackson.JsonParser, org.codehaus.jackson.map.DeserializationContext)
		 */
		@Override
		public Date deserialize(JsonParser parser,
								DeserializationContext context) throws IOException,
		JsonProcessingException {

			ObjectMapper mapper = JSONUtils.getMapper();
			// The current token is read as a plain string through the shared mapper before any
			// date parsing happens.
			String timeString = mapper.readValue(parser, String.class);
			Date date;

			try {
				// parseCyrenoDate already returns the epoch date for unparseable text; the catch
				// covers other failures such as a null string. The epoch value is what DateHelper
				// treats as no date, for example getFormattedStartDate returning an empty string
				// for it.
				date = DateHelper.parseCyrenoDate(timeString);
			} catch (Exception e) {
				date = new Date(0);
			}

			return date;
		}

	}
	
	public static class CFTwitterDateTimeDeserializer extends JsonDeserializer<Date> {



		/* (non-Javadoc)
		 * @see org.codehaus.jackson.map.JsonDeserializer#deserialize(org.codehaus.jackson.JsonParser, org.codehaus.jackson.map.DeserializationContext)
		 */
		@Override
		public Date deserialize(JsonParser parser,
								DeserializationContext context) throws IOException,
		JsonProcessingException {

			ObjectMapper mapper = JSONUtils.getMapper();
			String timeString = mapper.readValue(parser, String.class);
			Date date;

			try {
				// A new formatter is made on each call, so this path shares no formatter and takes
				// no class lock, unlike parseCyrenoDate. The English-locale pattern expects input
				// like "Tue, 19 Mar 2013 05:07:00 +0000".
				date = DateHelper.getTwitterDateFormat().parse(timeString);
			} catch (Exception e) {
				// Any parse failure, including null text, falls back to the epoch date, matching
				// the cyreno deserializer.
				date = new Date(0);
			}

			return date;
		}

	}


}
