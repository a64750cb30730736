/*
 * Combines the Twitter, general, profile, Facebook and comment-stream contracts into one type that
 * the business logic implements.
 */
package de.cyreno.android.libs.common_ui.ui.bl;

public interface GeneralBusinessLogicInterface extends TwitterInterface, GeneralFunctionsInterface,
        ProfileInterface, FacebookInterface, CommentsStreamInterface {
}
