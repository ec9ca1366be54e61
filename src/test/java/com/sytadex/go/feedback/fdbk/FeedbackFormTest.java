/*
 * Exercises FeedbackActivity under Robolectric with native graphics, sending through a
 * FeedbackServer that acts as the HTTP proxy. A new server is started before each test and stopped
 * after it. Forms are opened with open() and filled through the activity's fields. Sends run on
 * real threads, so awaitResult polls the send button's state while idling the main looper. Image
 * picking goes through the PickedImages provider, registered in each test under the authority
 * picked.images; its static path names a PNG that image() wrote into the temporary folder.
 * Assertions read the uploads and feedback requests the server recorded, the prompt text and the
 * latest alert dialog.
 */
package com.sytadex.go.feedback.fdbk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.sytadex.go.feedback.widget.SendButtonState;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import standin.FeedbackServer;

/**
 * The feedback form (issue 9), started by an explicit intent, against the stand-in feedback
 * server: what it shows, the contact and message checks, a send with images (upload.jsp, then
 * clientfeedback.jsp), the suffix rule and the joined image URLs, and the fail, no-network and
 * back-while-sending paths.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackFormTest {

    /**
     * Holds the generated PNGs; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private FeedbackServer server;

    @Before
    public void startServer() throws Exception {
        // A new server for each test, so the recorded uploads and feedbacks start empty.
        server = FeedbackServer.start().useAsHttpProxy();
    }

    @After
    public void stopServer() {
        // Runs after every test, also after a failed one, so the next test's proxy starts clean.
        server.stop();
    }

    /**
     * Answers the image picker's content URI with the picked file's path; .../null with no cursor,
     * .../empty with no row, .../other without the asked column.
     */
    public static class PickedImages extends ContentProvider {
        /**
         * Shared by all provider instances. The tests set it after registering the provider and
         * before delivering the picker result, and query reads it then.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String answer = uri.getLastPathSegment();
            if ("null".equals(answer)) {
                return null;
            }
            // For "other" the cursor only has an _id column, so the column the form asks for is
            // missing. Otherwise the caller's projection becomes the column list.
            MatrixCursor cursor = new MatrixCursor("other".equals(answer) ? new String[] {"_id"} : projection);
            if (!"empty".equals(answer)) {
                // "empty" leaves the cursor with zero rows.
                cursor.addRow(new Object[] {path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports image/png, whatever the segment.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert gives null, and delete and update report 0 rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private FeedbackActivity open() {
        Intent intent = new Intent(app, FeedbackActivity.class);
        // setup() runs create, start and resume, so the form is on screen when it is returned.
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
    }

    private String image(String name) throws Exception {
        // A 40 × 30 image in one colour. The tests later check the uploaded width of 40.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 136, 229));
        // The name is used as given, with no extension added. "photo" stays dotless and "b." keeps
        // its trailing dot.
        File file = new File(folder.getRoot(), name);
        FileOutputStream out = new FileOutputStream(file);
        // Written as PNG at quality 100, whatever the name's suffix.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    private static void fill(FeedbackActivity form, String contact, String message) {
        // titleEdit holds the contact; the message goes into msgEdit.
        form.titleEdit.setText(contact);
        form.msgEdit.setText(message);
    }

    /** Runs the main looper until the send has come back to the form. */
    private static void awaitResult(FeedbackActivity form) throws InterruptedException {
        // The deadline is in real time, since the send runs on real threads. The loop returns at
        // once if the form is not in SENDING.
        long end = System.currentTimeMillis() + 15000;
        while (form.sendButton.getState() == SendButtonState.SENDING) {
            if (System.currentTimeMillis() > end) {
                fail("no result reached the form");
            }
            Thread.sleep(10);
            // idle() runs every main-looper task that is due, so results posted by the send thread
            // reach the form.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String prompt(FeedbackActivity form) {
        // Fails first if the prompt is hidden, so a stale text on a hidden view is never read.
        assertEquals(View.VISIBLE, form.promptView.getVisibility());
        return form.promptView.getText().toString();
    }

    private void assertInputsBack(FeedbackActivity form) {
        // After a failed send the fail tip shows and the message, contact and image controls are
        // enabled again.
        assertEquals(app.getString(com.jb.networkmaster.R.string.feedback_send_fail), prompt(form));
        assertTrue(form.msgEdit.isEnabled());
        assertTrue(form.titleEdit.isEnabled());
        assertTrue(form.chooseImageView.isEnabled());
    }

    @Test
    public void opensAndSendsOneImageWithTheRightFields() throws Exception {
        // A contact saved earlier must be prefilled into titleEdit when the form opens.
        ContactStore.saveContact(app, "old@example.com");
        FeedbackActivity form = open();
        assertEquals("old@example.com", form.titleEdit.getText().toString());
        // The problem-type spinner starts on the first entry of the feedback_module array.
        assertEquals(app.getResources().getStringArray(com.jb.networkmaster.R.array.feedback_module)[0],
                form.moduleSpinner.getText().toString());
        assertEquals("Problem type", ((TextView) form.findViewByName("feedback_problem_classification")).getText().toString());
        assertEquals("Describe the problem or idea", form.msgEdit.getHint().toString());

        // Pick an image through the picker, as the gallery would answer.
        form.chooseImageView.performClick();
        // The choose-image click must request ACTION_PICK on the external images URI, for a
        // result.
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // Registers the provider under the authority used in the result URI below.
        Robolectric.setupContentProvider(PickedImages.class, "picked.images");
        PickedImages.path = image("shot.png");
        // Delivers the picked URI as a successful result. The form resolves it through
        // PickedImages to the PNG's path.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked.images/1")));

        fill(form, "me@example.com", "The Wi-Fi check hangs");
        form.sendButton.performClick();
        // Right after the click the button is SENDING and the message field is locked.
        assertEquals(SendButtonState.SENDING, form.sendButton.getState());
        assertFalse(form.msgEdit.isEnabled());
        // Waits up to 15 s for the server to record one feedback request, then for the form to
        // leave SENDING.
        assertTrue(server.awaitFeedbacks(1, 15000));
        awaitResult(form);

        List<FeedbackServer.Upload> uploads = server.getUploads();
        assertEquals(1, uploads.size());
        assertTrue("the image goes over TLS", uploads.get(0).tls);
        // "shot.png" gives the suffix "png".
        assertEquals("png", uploads.get(0).sufix);
        // The image still decodes with its width of 40.
        Bitmap sent = BitmapFactory.decodeByteArray(uploads.get(0).image, 0, uploads.get(0).image.length);
        assertEquals(40, sent.getWidth());
        // The first two bytes of the uploaded data are checked against fixed values, whatever
        // suffix was reported.
        assertEquals((byte) 0xFF, uploads.get(0).image[0]);
        assertEquals((byte) 0xD8, uploads.get(0).image[1]);

        FeedbackServer.Feedback feedback = server.getFeedbacks().get(0);
        assertTrue("the contact and device details go over TLS", feedback.tls);
        Map<String, String> q = feedback.query;
        // Fixed product fields go in the query string; type is the spinner's selected value and
        // module is "0".
        assertEquals("7", q.get("pid"));
        assertEquals("me@example.com", q.get("contact"));
        assertEquals("1.0.1", q.get("versionname"));
        assertEquals("2", q.get("versioncode"));
        assertEquals(form.moduleSpinner.getSelectedValue(), q.get("type"));
        assertEquals("0", q.get("module"));
        // With a single image, adatas is exactly that upload's URL.
        assertEquals(uploads.get(0).url, feedback.form.get("adatas"));
        assertEquals("The Wi-Fi check hangs", feedback.form.get("detail"));
        String devinfo = feedback.form.get("devinfo");
        // devinfo is a newline-separated list starting with Product=; PackageName and Goid entries
        // must appear in it.
        assertTrue(devinfo, devinfo.startsWith("\nProduct="));
        assertTrue(devinfo, devinfo.contains("\nPackageName=com.jb.networkmaster\n"));
        assertTrue(devinfo, devinfo.contains("\nGoid="));
        // The contact that was sent replaces the saved one.
        assertEquals("me@example.com", ContactStore.getContact(app));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(form.getResString("feedback_dialog_success"), shadowOf(dialog).getMessage().toString());
        // Confirming the success dialog finishes the form once the looper runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());
    }

    @Test
    public void pickerAnswerWithoutAPathAddsNoImage() throws Exception {
        FeedbackActivity form = open();
        form.chooseImageView.performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        Robolectric.setupContentProvider(PickedImages.class, "picked.images");
        PickedImages.path = image("shot.png");
        // None of these answers yields a path: no cursor, no row, or no matching column.
        for (String answer : new String[] {"null", "empty", "other"}) {
            shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked.images/" + answer)));
        }
        // No image was added and the form is still open.
        assertTrue(form.imageLayout.getImagePaths().isEmpty());
        assertFalse(form.isFinishing());
    }

    @Test
    public void suffixRuleAndImageUrlsJoinedByBar() throws Exception {
        FeedbackActivity form = open();
        String noDot = image("photo");
        // Added straight to the image layout, without going through the picker.
        form.imageLayout.addImage(image("a.png"));
        form.imageLayout.addImage(image("b."));
        form.imageLayout.addImage(noDot);
        fill(form, "13800138000", "three pictures");
        form.sendButton.performClick();
        assertTrue(server.awaitFeedbacks(1, 15000));
        awaitResult(form);

        List<FeedbackServer.Upload> uploads = server.getUploads();
        assertEquals(3, uploads.size());
        // Suffix rule by example: "a.png" gives "png", and "b." (nothing after the dot) gives
        // "jpg". A name with no dot reports the whole path noDot as its suffix.
        assertEquals("png", uploads.get(0).sufix);
        assertEquals("jpg", uploads.get(1).sufix);
        assertEquals(noDot, uploads.get(2).sufix);
        // Compared as sets, since the test does not fix the order of the URLs inside adatas.
        HashSet<String> urls = new HashSet<String>();
        for (FeedbackServer.Upload upload : uploads) {
            urls.add(upload.url);
        }
        String adatas = server.getFeedbacks().get(0).form.get("adatas");
        // The bar is escaped because String.split takes a regular expression.
        assertEquals(urls, new HashSet<String>(Arrays.asList(adatas.split("\\|"))));
    }

    @Test
    public void badContactOrEmptyMessageShowsTheTipAndSendsNothing() throws Exception {
        FeedbackActivity form = open();
        // Each row: contact, message, and the resource name of the tip expected in the prompt.
        String[][] cases = {
                {"me@example.com", "", "feedback_edit_msg_tip"},
                {"", "hello", "feedback_edit_title_tip"},
                {"call me", "hello", "feedback_edit_msg_tip_error"},
                {"me@example", "hello", "feedback_edit_msg_tip_error"},
                {"+49 30 1234", "hello", "feedback_edit_msg_tip_error"},
        };
        for (String[] c : cases) {
            fill(form, c[0], c[1]);
            form.sendButton.performClick();
            // The contact is the assertion message, so a failure shows which case it was. The
            // button must stay NORMAL, with no send started.
            assertEquals(c[0], form.getResString(c[2]), prompt(form));
            assertEquals(SendButtonState.NORMAL, form.sendButton.getState());
        }
        for (String contact : new String[] {"13800138000", "first.last-x@mail.example.com"}) {
            fill(form, contact, "hello");
            // Valid contacts (a digit string, a dotted and hyphenated address) are checked with
            // validateInput directly. Fresh TextViews fill the other arguments.
            assertTrue(contact, form.sender.validateInput(new TextView(form), form.msgEdit, new TextView(form),
                    form.titleEdit, form.promptView));
        }
        // Gives any request sent by mistake a real 200 ms to reach the server before asserting
        // that none came.
        Thread.sleep(200);
        assertTrue(server.getUploads().isEmpty());
        assertTrue(server.getFeedbacks().isEmpty());
    }

    @Test
    public void serverFailureAndNoNetworkShowTheFailTip_andTheNextSendStillGoes() throws Exception {
        // The server fails the feedback request itself.
        server.setFeedbackFails(true);
        FeedbackActivity form = open();
        fill(form, "me@example.com", "hello");
        form.sendButton.performClick();
        assertTrue(server.awaitFeedbacks(1, 15000));
        awaitResult(form);
        assertInputsBack(form);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connected state can be restored later.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // A disconnected Wi-Fi network, so the send stops before any upload.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        form.imageLayout.addImage(image("c.png"));
        form.sendButton.performClick();
        awaitResult(form);
        // The same fail tip appears with no network, and the image added just before was not
        // uploaded.
        assertInputsBack(form);
        assertTrue(server.getUploads().isEmpty());

        // With the network back the picked image goes out, and the feedback after it.
        shadowOf(cm).setActiveNetworkInfo(connected);
        server.setFeedbackFails(false);
        form.sendButton.performClick();
        // Counts both feedback requests: the failed first one and this one.
        assertTrue(server.awaitFeedbacks(2, 15000));
        awaitResult(form);
        // The image added during the offline attempt is uploaded once, on the successful send.
        assertEquals(1, server.getUploads().size());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void backWhileSendingAsksThroughTheDialog_andTheSendWithAnImageStillGoes() throws Exception {
        // The controller is kept so the lifecycle can be driven to destroy after the dialog.
        ActivityController<FeedbackActivity> screen = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(app, FeedbackActivity.class)).setup();
        FeedbackActivity form = screen.get();
        form.imageLayout.addImage(image("d.png"));
        fill(form, "me@example.com", "hello");
        form.sendButton.performClick();
        // Back during SENDING does not leave at once; it shows the feedback_dialog_sending dialog.
        form.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(form.getResString("feedback_dialog_sending"), shadowOf(dialog).getMessage().toString());
        assertFalse(form.isFinishing());
        // Confirming lets the form finish, even while the send is still running.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());
        // The send goes on to the server after the activity is destroyed, image upload included.
        screen.pause().stop().destroy();
        assertTrue(server.awaitFeedbacks(1, 15000));
        assertEquals("hello", server.getFeedbacks().get(0).form.get("detail"));
        assertEquals(server.getUploads().get(0).url, server.getFeedbacks().get(0).form.get("adatas"));
    }
}
