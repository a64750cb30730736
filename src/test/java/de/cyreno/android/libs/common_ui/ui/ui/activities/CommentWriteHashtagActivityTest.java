package de.cyreno.android.libs.common_ui.ui.ui.activities;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import de.cyreno.android.libs.clientbackend.core.enums.PostCommentType;
import de.quaneza.LibraryScreenTest;
import de.quaneza.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The comment write screen without a login, and the hashtag picker, opened from the comment write
 * screen as the comment stream's "write a comment" button opens it.
 */
public class CommentWriteHashtagActivityTest extends LibraryScreenTest {

    private CommentWriteActivity write;
    private EditText text;

    private void openWriteScreen() throws Exception {
        logIn("anna", "anna-pass-1");
        write = start(screen(intents().getCOMMENT_WRITE_ACTIVITY(), params("show_id", "9101", "type", PostCommentType.NEW.name())));
        text = (EditText) write.findViewById(R.id.comment_write_comment_text);
        assertTrue(settleUntil(10000, () -> text.isShown()));
    }

    private CommentWriteHashtagActivity pick(ShadowActivity.IntentForResult[] sent) throws Exception {
        write.findViewById(R.id.comment_write_hashtag_button).performClick();
        sent[0] = shadowOf(write).getNextStartedActivityForResult();
        assertEquals(CommentWriteActivity.GET_HASHTAG_REQUEST, sent[0].requestCode);
        final CommentWriteHashtagActivity hashtags = start(sent[0].intent);
        final ListView list = (ListView) hashtags.findViewById(R.id.hashtag_dialog_list);
        assertTrue(settleUntil(10000, () -> list.getAdapter() != null && list.getCount() > 0));
        return hashtags;
    }

    /** Logged out, the write screen closes at once and says that a login is needed. */
    @Test
    public void loggedOutWriteScreenCloses() throws Exception {
        write = start(screen(intents().getCOMMENT_WRITE_ACTIVITY(), params("show_id", "9101", "type", PostCommentType.NEW.name())));
        assertTrue(write.isFinishing());
        assertEquals(write.getString(R.string.loginRequiredCommentCreation), ShadowToast.getTextOfLatestToast());
    }

    /** The picker offers the show's hashtag; the chosen one goes into the comment at the cursor. */
    @Test
    public void chosenHashtagGoesIntoComment() throws Exception {
        openWriteScreen();
        text.setText("Great  set");
        text.setSelection(6);
        ShadowActivity.IntentForResult[] sent = new ShadowActivity.IntentForResult[1];
        CommentWriteHashtagActivity hashtags = pick(sent);

        ListView list = (ListView) hashtags.findViewById(R.id.hashtag_dialog_list);
        assertEquals("#harborlightsmusic", list.getItemAtPosition(0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(hashtags.isFinishing());
        shadowOf(write).receiveResult(sent[0].intent, shadowOf(hashtags).getResultCode(), shadowOf(hashtags).getResultIntent());
        assertEquals("Great #harborlightsmusic  set", text.getText().toString());
    }

    /** A typed hashtag is taken with the space after it and offered again the next time. */
    @Test
    public void typedHashtagIsRemembered() throws Exception {
        openWriteScreen();
        ShadowActivity.IntentForResult[] sent = new ShadowActivity.IntentForResult[1];
        CommentWriteHashtagActivity hashtags = pick(sent);
        ((EditText) hashtags.findViewById(R.id.hashtag_dialog_edit_text)).setText("#encore ");
        assertTrue(hashtags.isFinishing());
        assertEquals("#encore", shadowOf(hashtags).getResultIntent().getStringExtra("hashtag"));
        settle(1000);

        final ListView list = (ListView) pick(sent).findViewById(R.id.hashtag_dialog_list);
        assertTrue(settleUntil(5000, () -> list.getCount() == 2));
        assertEquals("#encore", list.getItemAtPosition(1));
    }
}
