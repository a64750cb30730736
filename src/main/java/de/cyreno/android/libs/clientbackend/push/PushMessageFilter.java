package de.cyreno.android.libs.clientbackend.push;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

	/**
	 * Put this annotation on your PushMessageHandler to provide additional filter rules to the {@code PushMessageService}.
	 * The regex String in the {@code pattern} parameter will be tested against the event_type key of the push message
	 */
	@Target(ElementType.TYPE)
	@Retention(RetentionPolicy.RUNTIME)
	public @interface PushMessageFilter {
		/**
		 * Applied with Matcher.matches, so the pattern must match the whole event_type, not just a
		 * part of it.
		 */
		public String pattern();
	}
