/*
 * Builds a SpannableString from the text, sets a LinkSpan on each wanted match, then shows it with
 * LinkMovementMethod. Kinds are applied in a fixed order: web links, then hashtags, then mentions.
 * addLinks skips any match that overlaps an existing span, so earlier kinds win. A LinkSpan reads
 * the listener field only when tapped, so the listener may be set before or after linking.
 */
package de.cyreno.android.libs.common_ui.ui.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import de.cyreno.android.libs.clientbackend.core.data.CFRelatedUser;
import de.cyreno.android.libs.common_ui.ui.ui.interfaces.LinkifiedTextClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TextView whose hyperlinks, #hashtags, @mentions or custom matches are clickable. A tap hands the
 * matched text to the {@link LinkifiedTextClickListener}.
 */
public class LinkifiedTextView extends TextView {

    /**
     * A hashtag is "#" plus at least one letter, digit, underscore, ß or umlaut; in "see #Über_2!"
     * the match is "#Über_2", and a lone "#" is not linked.
     */
    private static final Pattern HASHTAG_PATTERN = Pattern.compile("#[a-zA-Z0-9_ßäöüÄÖÜ]+");
    // the same characters as CFUtils.findUserMentions
    private static final Pattern MENTION_PATTERN = Pattern.compile("@[a-zA-Z0-9_ßäöü]+");

    /**
     * Null until set; taps on links then do nothing.
     */
    private LinkifiedTextClickListener linkifiedTextClickListener;

    public LinkifiedTextView(Context context) {
        super(context);
    }

    public LinkifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLikifiedTextClickListener(LinkifiedTextClickListener listener) {
        this.linkifiedTextClickListener = listener;
    }

    /**
     * With null related users the community-mention branch never runs.
     */
    public void linkifyText(String text, List<LinkifyItemTypes> types) {
        linkifyTextWithRelatedUsers(text, null, types);
    }

    /**
     * A community mention is only linked when its name is one of the related users' screen names.
     */
    public void linkifyTextWithRelatedUsers(String text, List<CFRelatedUser> relatedUsers, List<LinkifyItemTypes> types) {
        final SpannableString spannable = new SpannableString(text);

        // Hyperlinks first, so a "#" or "@" inside a url stays part of the url.
        if (types.contains(LinkifyItemTypes.HYPERLINKS)) {
            addLinks(spannable, Patterns.WEB_URL, null);
        }
        if (types.contains(LinkifyItemTypes.HASHTAGS)) {
            addLinks(spannable, HASHTAG_PATTERN, null);
        }
        // Plain mentions take precedence: when both mention kinds are requested, every mention is
        // linked and the related-user filter is skipped.
        if (types.contains(LinkifyItemTypes.TWITTER_USER_MENTION)) {
            addLinks(spannable, MENTION_PATTERN, null);
        } else if (types.contains(LinkifyItemTypes.CYRENO_USER_MENTION) && relatedUsers != null) {
            // Names get the "@" prefix because matches include it. The comparison is exact, so
            // user "anna" links "@anna" in "@anna @bob" but not "@bob". A screen name with a
            // character outside the pattern, like "anna.b", never matches.
            final List<String> names = new ArrayList<>();
            for (CFRelatedUser user : relatedUsers) {
                names.add("@" + user.getScreen_name());
            }
            addLinks(spannable, MENTION_PATTERN, names);
        }

        showLinks(spannable);
    }

    /**
     * Patterns apply in list order, so where matches overlap the earlier pattern keeps the link.
     */
    public void linkifyTextWithCustomPatterns(String text, List<Pattern> patterns) {
        final SpannableString spannable = new SpannableString(text);
        for (Pattern pattern : patterns) {
            addLinks(spannable, pattern, null);
        }
        showLinks(spannable);
    }

    /**
     * Links every match that overlaps no earlier link; with a list of accepted texts, only those.
     */
    private void addLinks(SpannableString spannable, Pattern pattern, List<String> accepted) {
        // Setting spans leaves the characters unchanged, so the matcher keeps scanning the same
        // text.
        final Matcher matcher = pattern.matcher(spannable);
        while (matcher.find()) {
            final String match = matcher.group();
            if ((accepted == null || accepted.contains(match))
                    && spannable.getSpans(matcher.start(), matcher.end(), LinkSpan.class).length == 0) {
                spannable.setSpan(new LinkSpan(match), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private void showLinks(SpannableString spannable) {
        // Replaces any earlier text and spans; each linkify call starts again from the plain
        // string.
        setText(spannable);
        // link spans only get taps through LinkMovementMethod
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    private class LinkSpan extends ClickableSpan {

        /**
         * The matched text including its "#" or "@", passed unchanged to the listener.
         */
        private final String linkText;

        LinkSpan(String linkText) {
            this.linkText = linkText;
        }

        @Override
        public void onClick(View widget) {
            if (linkifiedTextClickListener != null) {
                linkifiedTextClickListener.onLikifiedTextClick(widget, linkText);
            }
        }
    }

    public enum LinkifyItemTypes {
        HASHTAGS, TWITTER_USER_MENTION, CYRENO_USER_MENTION, HYPERLINKS
    }
}
