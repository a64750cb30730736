/*
 * Maps screens to intent actions. Each field holds the simple class name of a library activity,
 * and getIntent puts the caller's package name in front of such a name to make an implicit intent
 * action. Subclasses supply the IAP and TV show screen names through the two abstract getters. The
 * first-login getter delegates to the new-login-page getter, so overriding the latter changes
 * both.
 */
package de.cyreno.android.libs.common_ui.ui;

import android.content.Context;
import android.content.Intent;

import de.cyreno.android.libs.common_ui.ui.ui.activities.AboutPageActivity;
import de.cyreno.android.libs.common_ui.ui.ui.activities.AgreementActivity;
import de.cyreno.android.libs.common_ui.ui.ui.activities.AuthorizationActivity;
import de.cyreno.android.libs.common_ui.ui.ui.activities.CommentConversationActivity;
import de.cyreno.android.libs.common_ui.ui.ui.activities.CommentDetailsActivity;
import de.cyreno.android.libs.common_ui.ui.ui.activities.CommentRatingsActivity;
import de.cyreno.android.libs.common_ui.ui.ui.activities.CommentWriteActivity;
import de.cyreno.android.libs.common_ui.ui.ui.activities.CommentWriteHashtagActivity;
import de.cyreno.android.libs.common_ui.ui.ui.activities.CyrenoWebViewActivity;
import de.cyreno.android.libs.common_ui.ui.ui.activities.LoginPageActivity;
import de.cyreno.android.libs.common_ui.ui.ui.activities.NewsTriviaActivity;
import de.cyreno.android.libs.common_ui.ui.ui.activities.ProductPlacementActivity;
import de.cyreno.android.libs.common_ui.ui.ui.activities.RegistrationWebViewActivity;
import de.cyreno.android.libs.common_ui.ui.ui.activities.SearchActivity;
import de.cyreno.android.libs.common_ui.ui.ui.activities.TwitterHashtagResultsActivity;
import de.cyreno.android.libs.common_ui.ui.ui.activities.UserProfileActivity;
import de.cyreno.android.libs.common_ui.ui.ui.activities.UserProfileInfoItemListActivity;
import de.cyreno.android.libs.common_ui.ui.ui.activities.UserProfileInfoItemListTwitterActivity;
import de.cyreno.android.libs.common_ui.ui.ui.activities.UserSettingsActivity;
import de.cyreno.android.libs.common_ui.ui_epg.activities.EpgSettingsActivity;

public abstract class CFIntentHelper {

    /**
     * Instance fields filled during construction with simple names; for example
     * getClassName(CyrenoWebViewActivity.class) yields "CyrenoWebViewActivity", which getIntent
     * turns into an action.
     */
    private String CYRENO_WEB_VIEW_ACTIVITY = getClassName(CyrenoWebViewActivity.class);
    private String COMMENT_DETAILS_ACTIVITY = getClassName(CommentDetailsActivity.class);
    private String COMMENT_CONVERSATION_ACTIVITY = getClassName(CommentConversationActivity.class);
    private String COMMENT_RATINGS_ACTIVITY = getClassName(CommentRatingsActivity.class);
    private String COMMENT_TWITTER_HASHTAG_RESULTS_ACTIVITY = getClassName(TwitterHashtagResultsActivity.class);
    private String COMMENT_WRITE_ACTIVITY = getClassName(CommentWriteActivity.class);
    private String COMMENT_WRITE_HASHTAG_ACTIVITY = getClassName(CommentWriteHashtagActivity.class);
    private String USER_PROFILE_ACTIVITY = getClassName(UserProfileActivity.class);
    private String USER_PROFILE_INFO_ITEM_LIST_ACTIVITY = getClassName(UserProfileInfoItemListActivity.class);
    private String USER_PROFILE_INFO_ITEM_LIST_TWITTER_ACTIVITY = getClassName(UserProfileInfoItemListTwitterActivity.class);

    private String PRODUCT_PLACEMENT_ACTIVITY = getClassName(ProductPlacementActivity.class);
    private String NEWS_TRIVIA_ACTIVITY = getClassName(NewsTriviaActivity.class);
    private String EPG_SETTINGS_ACTIVITY = getClassName(EpgSettingsActivity.class);
    private String ABOUT = getClassName(AboutPageActivity.class);
    private String USER_SETTINGS = getClassName(UserSettingsActivity.class);
    private String REGISTRATION_WEBVIEW_ACTIVITY = getClassName(RegistrationWebViewActivity.class);
    private String SEARCH_ACTIVITY = getClassName(SearchActivity.class);
    private String AUTHORIZATION_ACTIVITY = getClassName(AuthorizationActivity.class);
    private String NEW_LOGIN_PAGE_ACTIVITY = getClassName(LoginPageActivity.class);
    private String AGREEMENT_ACTIVITY = getClassName(AgreementActivity.class);


    /**
     * Builds an intent whose action is the package name followed by the given activity name.
     */
    public Intent getIntent(String activityName, Context context) {
       // Example: package "com.example.app" and name "SearchActivity" give the action
       // "com.example.app.SearchActivity". No component is set, so an activity must declare that
       // action in an intent-filter to be found.
       return new Intent(context.getPackageName()+"."+activityName);
    }

    public static String getClassName(Class c) {
        // Strips everything up to the last dot of Class.getName(): "a.b.Foo" has its last dot at
        // index 3, so firstChar is 4 and "Foo" is returned. A class with no package gives
        // lastIndexOf -1, firstChar 0 and the name unchanged; nested classes keep their $, as in
        // "Outer$Inner".
        String FQClassName = c.getName();
        int firstChar;
        firstChar = FQClassName.lastIndexOf ('.') + 1;
        if ( firstChar > 0 ) {
            FQClassName = FQClassName.substring ( firstChar );
        }
        return FQClassName;
    }

    public String getCYRENO_WEB_VIEW_ACTIVITY() {
        return CYRENO_WEB_VIEW_ACTIVITY;
    }

    public String getCOMMENT_DETAILS_ACTIVITY() {
        return COMMENT_DETAILS_ACTIVITY;
    }

    public String getCOMMENT_CONVERSATION_ACTIVITY() {
        return COMMENT_CONVERSATION_ACTIVITY;
    }

    public String getCOMMENT_RATINGS_ACTIVITY() {
        return COMMENT_RATINGS_ACTIVITY;
    }

    public String getCOMMENT_TWITTER_HASHTAG_RESULTS_ACTIVITY() {
        return COMMENT_TWITTER_HASHTAG_RESULTS_ACTIVITY;
    }

    public String getCOMMENT_WRITE_ACTIVITY() {
        return COMMENT_WRITE_ACTIVITY;
    }

    public String getCOMMENT_WRITE_HASHTAG_ACTIVITY() {
        return COMMENT_WRITE_HASHTAG_ACTIVITY;
    }

    public String getUSER_PROFILE_ACTIVITY() {
        return USER_PROFILE_ACTIVITY;
    }


    public String getUSER_PROFILE_INFO_ITEM_LIST_ACTIVITY() {
        return USER_PROFILE_INFO_ITEM_LIST_ACTIVITY;
    }

    /**
     * Left to subclasses, which supply their own IAP screen name.
     */
    public abstract String getIAP_ACTIVITY();

    public String getUSER_PROFILE_INFO_ITEM_LIST_TWITTER_ACTIVITY() {
        return USER_PROFILE_INFO_ITEM_LIST_TWITTER_ACTIVITY;
    }

    public String getCFFIRST_LOGIN_ACTIVITY() {
       // Calls the getter rather than reading the field, so a subclass that overrides
       // getNEW_LOGIN_PAGE_ACTIVITY changes this result too.
       return getNEW_LOGIN_PAGE_ACTIVITY();
    }

    public String getABOUT() {
        return ABOUT;
    }

    public String getUSER_SETTINGS() {
        return USER_SETTINGS;
    }

    public String getREGISTRATION_WEBVIEW_ACTIVITY() {
        return REGISTRATION_WEBVIEW_ACTIVITY;
    }

    public String getSEARCH_ACTIVITY() {
        return SEARCH_ACTIVITY;
    }
    public String getAUTHORIZATION_ACTIVITY() {
        return AUTHORIZATION_ACTIVITY;
    }
    public String getNEW_LOGIN_PAGE_ACTIVITY() {
        return NEW_LOGIN_PAGE_ACTIVITY;
    }
    public String getAGREEMENT_ACTIVITY() {
        return AGREEMENT_ACTIVITY;
    }

    public String getPRODUCT_PLACEMENT_ACTIVITY() {
        return PRODUCT_PLACEMENT_ACTIVITY;
    }

    public String getNEWS_TRIVIA_ACTIVITY() {
        return NEWS_TRIVIA_ACTIVITY;
    }

    public String getEPG_SETTINGS_ACTIVITY() {
        return EPG_SETTINGS_ACTIVITY;
    }

    /**
     * Also supplied by subclasses; no TV show activity is referenced in this class.
     */
    public abstract String getTV_SHOW_ACTIVITY();
}
