package com.briromex.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;

import com.briromex.example.ExampleActivity;
import com.prisara.union.channel.ui.ChannelFeedbackActivity;
import com.prisara.union.entity.ITXDataEntity;
import com.standin.server.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The feedback screen (image pick and upload, submit) and its form checks. */
public class FeedbackTest extends ScreenTestCase {

    /** Opens the feedback screen the game asks for, with the role the game reported. */
    private static ChannelFeedbackActivity openFeedback(ExampleActivity game) {
        // Reported first so the screen has a role and server to show and to send.
        game.report(ITXDataEntity.REPORT_ENTER_GAME, null);
        game.feedback();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(ChannelFeedbackActivity.class.getName(), intent.getComponent().getClassName());
        // Builds the screen from the exact intent the game started, so its extras reach the
        // screen.
        return Robolectric.buildActivity(ChannelFeedbackActivity.class, intent).setup().get();
    }

    /** The device's documents the picker answers: content://picked/NAME, named NAME (Robolectric makes their bitmaps). */
    public static class Picked extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        // nothing else is asked of it
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Taps "add photo" (images only) and answers the picker with those documents. */
    private static void pickImages(ChannelFeedbackActivity screen, String... names) throws Exception {
        screen.findViewById(id("os_channel_btn_add_photo")).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // Registers the provider under the authority picked, so the URIs built below resolve to
        // it.
        Robolectric.setupContentProvider(Picked.class, "picked");
        Intent result = new Intent();
        for (String name : names) {
            Uri uri = Uri.parse("content://picked/" + name);
            // The first URI creates the ClipData and later ones are added to it, so three names
            // give one clip of three items.
            if (result.getClipData() == null) {
                result.setClipData(ClipData.newRawUri(name, uri));
            } else {
                result.getClipData().addItem(new ClipData.Item(uri));
            }
        }
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, result);
    }

    @Test
    public void feedbackWithAPickedImageIsUploadedAndSubmitted() throws Exception {
        ExampleActivity game = startGame();
        int uploads = count("/v2/util/uploadImg");
        int feedbacks = count("/v2/report/userFeedback");
        ChannelFeedbackActivity screen = openFeedback(game);
        assertEquals("role1", text(screen.getWindow().getDecorView(), "os_channel_tv_role_id"));
        assertEquals("Server 1", text(screen.getWindow().getDecorView(), "os_channel_tv_server_name"));

        View form = screen.getWindow().getDecorView();
        type(form, "os_channel_et_feedback", "  The shop does not open  ");
        type(form, "os_channel_tv_email", "player@mail.example");
        pickImages(screen, "shot.png");
        // Submitted before the upload ends: the screen refuses with the wait toast, and no
        // feedback request is sent.
        click(form, "os_channel_btn_submit"); // while the only image uploads
        waitForToast(string("os_feedback_submit_wait_for_process"));
        View images = screen.findViewById(id("os_channel_img_layout"));
        // Done once one more upload has reached the server and the spinner of the image is hidden.
        waitFor(() -> count("/v2/util/uploadImg") == uploads + 1
                && images.findViewById(id("os_channel_iv_uploading")).getVisibility() == View.GONE);
        assertEquals("200", lastRequest("/v2/util/uploadImg").code);
        assertEquals(View.GONE, images.findViewById(id("os_channel_iv_upload_error")).getVisibility());
        assertEquals(feedbacks, count("/v2/report/userFeedback"));

        click(form, "os_channel_btn_submit");
        waitFor(() -> count("/v2/report/userFeedback") == feedbacks + 1 && screen.isFinishing());
        StandInServer.Request sent = lastRequest("/v2/report/userFeedback");
        assertEquals("200", sent.code);
        // Leading and trailing spaces are trimmed from the content before it is sent.
        assertEquals("The shop does not open", sent.params.get("content"));
        assertEquals("player@mail.example", sent.params.get("email"));
        assertEquals(game.user.getUserId(), sent.params.get("tx_id"));
        assertEquals("role1", sent.params.get("role_id"));
        assertEquals("s1", sent.params.get("server_key"));
        // images is sent as a JSON array holding the one uploaded URL.
        assertTrue(sent.params.get("images").matches("\\[\"http://.*/uploads/.*\"]"));
    }

    @Test
    public void removedImagesAreNotSent() throws Exception {
        ExampleActivity game = startGame();
        int uploads = count("/v2/util/uploadImg");
        ChannelFeedbackActivity screen = openFeedback(game);
        ViewGroup images = screen.findViewById(id("os_channel_img_layout"));
        pickImages(screen, "a.png", "b.png", "c.png"); // c uploads first, then b, then a
        // With three images picked, the layout's children 2 and 3 are b and c.
        View b = images.getChildAt(2), c = images.getChildAt(3);
        // Removing c while its upload is in flight must keep its URL out even when the upload
        // returns.
        click(c, "os_channel_iv_close"); // while its upload is in flight
        // All three uploads have reached the server and the image at child 1 has finished, so b is
        // removed only after its upload.
        waitFor(() -> count("/v2/util/uploadImg") == uploads + 3
                && images.getChildAt(1).findViewById(id("os_channel_iv_uploading")).getVisibility() == View.GONE);
        click(b, "os_channel_iv_close"); // after its upload

        View form = screen.getWindow().getDecorView();
        type(form, "os_channel_et_feedback", "Missing reward");
        type(form, "os_channel_tv_email", "player@mail.example");
        click(form, "os_channel_btn_submit");
        waitFor(screen::isFinishing);
        // Only a.png's URL is left: images removed both during and after their upload are
        // excluded.
        assertTrue(lastRequest("/v2/report/userFeedback").params.get("images").matches("\\[\"http://[^\"]*_a\\.png\"]"));
    }

    @Test
    public void submitChecksContentThenEmailThenPendingUploads() throws Exception {
        ExampleActivity game = startGame();
        int feedbacks = count("/v2/report/userFeedback");
        ChannelFeedbackActivity screen = openFeedback(game);
        View form = screen.getWindow().getDecorView();

        // Blank content is refused first, even with a valid email.
        type(form, "os_channel_et_feedback", "   ");
        type(form, "os_channel_tv_email", "player@mail.example");
        click(form, "os_channel_btn_submit");
        waitForToast(string("os_feedback_empty_content"));

        type(form, "os_channel_et_feedback", "Lost my items");
        // An empty email and one without @ both give the empty-email toast. The toasts are reset
        // each time so the second wait needs a new toast.
        for (String email : new String[]{"", "player.mail.example"}) {
            ShadowToast.reset();
            type(form, "os_channel_tv_email", email);
            click(form, "os_channel_btn_submit");
            waitForToast(string("os_feedback_empty_email"));
        }

        // two images: one uploads, the other waits its turn
        type(form, "os_channel_tv_email", "player@mail.example");
        pickImages(screen, "a.png", "b.png");
        click(form, "os_channel_btn_submit");
        waitForToast(string("os_feedback_submit_wait_for_process"));
        // The refusal sends no feedback and keeps the screen open.
        assertEquals(feedbacks, count("/v2/report/userFeedback"));
        assertFalse(screen.isFinishing());
    }
}
