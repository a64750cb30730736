/*
 * Holds feature flags and expiry dates returned as JSON: three enabled flags, two until dates and
 * a list of product categories with activity windows. The two java.util.Date fields use the
 * JSONUtils serializer and deserializer. The nested category times use the shiny converter classes
 * for Joda DateTime. getUid returns the constant "0", so every instance shares one key.
 */
package de.cyreno.android.libs.clientbackend.shiny.data;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.core.data.CFDataEntity;
import de.cyreno.android.libs.clientbackend.shiny.api.converter.DateTimeDeserializer;
import de.cyreno.android.libs.clientbackend.shiny.api.converter.DateTimeFullSerializer;

import java.util.Date;
import java.util.List;

import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.joda.time.DateTime;

public class CFFeatureMatrix extends CFDataEntity {

	private boolean livetv_enabled = false;
	private boolean livetvpro_enabled = false;
	private boolean noads_enabled = false;
	/**
	 * Both until dates stay null when no value is provided; the three flags default to false.
	 */
	private Date noads_until = null;
	private Date livetv_until = null;
	/**
	 * Null until set, so callers must handle a missing list.
	 */
	private List<ProductCategory> product_categories;

	public boolean isLivetv_enabled() {
		return livetv_enabled;
	}

	public void setLivetv_enabled(boolean livetv_enabled) {
		this.livetv_enabled = livetv_enabled;
	}

	public boolean isLivetvpro_enabled() {
		return livetvpro_enabled;
	}

	public void setLivetvpro_enabled(boolean livetvpro_enabled) {
		this.livetvpro_enabled = livetvpro_enabled;
	}

	public boolean isNoads_enabled() {
		return noads_enabled;
	}

	public void setNoads_enabled(boolean noads_enabled) {
		this.noads_enabled = noads_enabled;
	}
	
	/**
	 * Written through the JSONUtils date-time serializer; the setter reads with the JSONUtils
	 * deserializer.
	 */
	@JsonSerialize(using=JSONUtils.CFDateTimeSerializer.class)
	public Date getNoads_until() {
		return noads_until;
	}

	@JsonDeserialize(using=JSONUtils.CFDateTimeDeserializer.class)
	public void setNoads_until(Date noads_until) {
		this.noads_until = noads_until;
	}

	@JsonSerialize(using=JSONUtils.CFDateTimeSerializer.class)
	public Date getLivetv_until() {
		return livetv_until;
	}

	@JsonDeserialize(using=JSONUtils.CFDateTimeDeserializer.class)
	public void setLivetv_until(Date livetv_until) {
		this.livetv_until = livetv_until;
	}

	public List<ProductCategory> getProduct_categories() {
		return product_categories;
	}

	public void setProduct_categories(List<ProductCategory> product_categories) {
		this.product_categories = product_categories;
	}

	@Override
	public String getUid() {
		return "0";
	}
	
	/**
	 * Activity window for one category. Jackson binds the public fields directly, and each time
	 * goes through the Joda DateTime converters. A time stays null if its key is absent.
	 */
	public static class ProductCategory {
		public String category_id;
		@JsonDeserialize(using=DateTimeDeserializer.class)
		@JsonSerialize(using=DateTimeFullSerializer.class)
		public DateTime active_from;
		@JsonDeserialize(using=DateTimeDeserializer.class)
		@JsonSerialize(using=DateTimeFullSerializer.class)
		public DateTime active_until;
	}
}
