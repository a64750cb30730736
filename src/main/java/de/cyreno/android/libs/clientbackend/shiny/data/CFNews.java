/*
 * One news item read from JSON. It holds identifiers, publisher and show references, title and
 * text variants, image, picture and link fields, a rank, a like count and attached media entries.
 * Every string field starts empty and the media list starts as an empty list, so getters return
 * non-null values unless a setter is given null. The uid is the numeric id as text, and the
 * publish time goes through the Joda DateTime converters.
 */
package de.cyreno.android.libs.clientbackend.shiny.data;

import de.cyreno.android.libs.clientbackend.core.data.CFDataEntity;
import de.cyreno.android.libs.clientbackend.shiny.api.converter.DateTimeDeserializer;
import de.cyreno.android.libs.clientbackend.shiny.api.converter.DateTimeFullSerializer;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.joda.time.DateTime;

public class CFNews extends CFDataEntity {


	/**
	 * One attached media item. Jackson binds its public fields directly, and all three default to
	 * empty strings.
	 */
	public static final class NewsMediaEntity {
		public String url = "";
		public String source = "";
		public String type = "";
	}

	/**
	 * Defaults to -1, so getUid returns "-1" until an id is set.
	 */
	private long id = -1;
	private String show_id = "";
	/**
	 * Defaults to the construction time, so an item whose JSON lacks this key keeps the moment the
	 * object was built.
	 */
	private DateTime published_at = DateTime.now();
	private String publisher_id = "";
	private String news_type = "";
	private String entity = "";
	private String title = "";
	private String text = "";
	private String source = "";
	private String external_id = "";
	/**
	 * Typed as a string, so callers must compare its text rather than test a boolean.
	 */
	private String is_published = "";
	private String relative_time = "";
	private String subtitle = "";
	/**
	 * The rank and the like count both default to 0.
	 */
	private int edge_rank = 0;
	private String image = "";
	private String santaclass = "";
	private String text_html = "";
	private String absolute_url = "";
	private String picture = "";
	private String fb_type = "";
	private String description = "";
	private int likes_amount = 0;
	private String fb_id = "";
	/**
	 * Held as an int, so a page id above 2147483647 cannot be stored here.
	 */
	private int fb_page_id = 0;
	private String link = "";
	private String message = "";
	/**
	 * Starts empty. setMedia_entities replaces the reference rather than copying, so later changes
	 * to the caller's list show up here.
	 */
	private List<NewsMediaEntity> media_entities = new ArrayList<NewsMediaEntity>();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getShow_id() {
		return show_id;
	}

	public void setShow_id(String show_id) {
		this.show_id = show_id;
	}

	/**
	 * Written by the full Joda serializer; the setter reads through the shiny
	 * DateTimeDeserializer.
	 */
	@JsonSerialize(using= DateTimeFullSerializer.class)
	public DateTime getPublished_at() {
		return published_at;
	}

	@JsonDeserialize(using= DateTimeDeserializer.class)
	public void setPublished_at(DateTime published_at) {
		this.published_at = published_at;
	}

	public String getPublisher_id() {
		return publisher_id;
	}

	public void setPublisher_id(String publisher_id) {
		this.publisher_id = publisher_id;
	}

	public String getNews_type() {
		return news_type;
	}

	public void setNews_type(String news_type) {
		this.news_type = news_type;
	}

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}


	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getExternal_id() {
		return external_id;
	}

	public void setExternal_id(String external_id) {
		this.external_id = external_id;
	}

	public String getIs_published() {
		return is_published;
	}

	public void setIs_published(String is_published) {
		this.is_published = is_published;
	}

	public String getRelative_time() {
		return relative_time;
	}

	public void setRelative_time(String relative_time) {
		this.relative_time = relative_time;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public int getEdge_rank() {
		return edge_rank;
	}

	public void setEdge_rank(int edge_rank) {
		this.edge_rank = edge_rank;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getSantaclass() {
		return santaclass;
	}

	public void setSantaclass(String santaclass) {
		this.santaclass = santaclass;
	}

	public String getText_html() {
		return text_html;
	}

	public void setText_html(String text_html) {
		this.text_html = text_html;
	}

	public String getAbsolute_url() {
		return absolute_url;
	}

	public void setAbsolute_url(String absolute_url) {
		this.absolute_url = absolute_url;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getFb_type() {
		return fb_type;
	}

	public void setFb_type(String fb_type) {
		this.fb_type = fb_type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getLikes_amount() {
		return likes_amount;
	}

	public void setLikes_amount(int likes_amount) {
		this.likes_amount = likes_amount;
	}

	public String getFb_id() {
		return fb_id;
	}

	public void setFb_id(String fb_id) {
		this.fb_id = fb_id;
	}

	public int getFb_page_id() {
		return fb_page_id;
	}

	public void setFb_page_id(int fb_page_id) {
		this.fb_page_id = fb_page_id;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<NewsMediaEntity> getMedia_entities() {
		return media_entities;
	}

	public void setMedia_entities(List<NewsMediaEntity> media_entities) {
		this.media_entities = media_entities;
	}

	@Override
	@JsonIgnore
	public String getUid() {
		// String form of the long id, e.g. 42 becomes "42".
		return String.valueOf(this.id);
	}

}
