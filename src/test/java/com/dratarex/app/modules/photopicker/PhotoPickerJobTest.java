/*
 * Drives the photo picker end to end under Robolectric, against a stub server that is started
 * before each test and stopped after it. At the start of each test a fake media store provider is
 * registered under the authority "media". addPhoto then fills it with small PNG files, so the
 * picker's grid has known rows dated 100, 200 and 300. One test ticks two photos in the chat, then
 * checks through the messages and files the server stored that their bytes arrive in tick order.
 * The other opens the picker for an avatar, where one tap picks a photo and leads to the circle
 * clip. In both tests the picker's result is passed to the calling screen by hand with
 * receiveResult.
 */
package com.dratarex.app.modules.photopicker;

import static com.dratarex.app.flup.PatientFlupJobTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.dratarex.app.modules.common.ChatActivity;
import com.dratarex.app.yunyidoctor.AppRunner;
import com.dratarex.app.yunyidoctor.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerJobTest {
    /**
     * Stub backend of each test, started in up and stopped in down; sentPictures locks on it while
     * it reads the store.
     */
    private StubServer server;

    /** The phone's media store of images (authority "media"): the rows a camera or download adds. */
    public static class MediaImages extends ContentProvider {
        /**
         * In-memory database (create with a null path), so each registration of the provider
         * starts with an empty images table.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The column names match MediaStore's _data and date_added, which addPhoto fills
            // through the MediaStore constants.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, date_added INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri is ignored, so the picker's projection, selection and sort order run
            // straight on the one images table.
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Answers the given uri with the new row id appended, the way a real provider names
            // the inserted row.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
        }

        @Override public String getType(Uri uri) { return "image/*"; }
        /**
         * Deletes and updates change nothing and report zero rows.
         */
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void up() throws Exception {
        server = AppRunner.startServer();
    }

    @After
    public void down() {
        server.stop();
    }

    /** A photo file of the phone, added to the media store. */
    private static byte[] addPhoto(String name, long dateAdded) throws Exception {
        // Written under the app's external files dir so the picker can open the real file at the
        // path stored in _data.
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
        // The colour comes from the date, so each photo's PNG bytes differ and the tests can tell
        // photos apart by content; the product is int arithmetic and may wrap, which only changes
        // the colour.
        b.eraseColor((int) dateAdded * 0x1f3d5b);
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(f)) {
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o);
        }
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, f.getPath());
        v.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        // Goes through the content resolver to the provider registered as "media", so
        // setupContentProvider must run before the first addPhoto.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        // Returns the bytes as written to disk, for comparison with what the server stored.
        return Files.readAllBytes(f.toPath());
    }

    @Test
    public void severalPhotosPickedInTheChatAreSentInTheirOrder() throws Exception {
        Robolectric.setupContentProvider(MediaImages.class, "media");
        byte[] older = addPhoto("older.png", 100);
        byte[] newer = addPhoto("newer.png", 200);
        // The newest photo is never ticked: it sits first in a newest-first grid and pushes the
        // other two to positions 1 and 2.
        addPhoto("newest.png", 300);

        // Logs in with a socket as user 1001, the sender id that sentPictures filters on.
        Activity main = com.dratarex.app.modules.common.ChatJobTest.loginWithSocket(server, "13800000001", "123456", 1001);
        // Granted before the chat opens so the picker can read the media store without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent intent = new Intent(main, ChatActivity.class);
        // Chat partner 1002, the receiver id sentPictures checks.
        intent.putExtra("ObjectSysUserId", 1002);
        intent.putExtra("MESSAGE_SENDERTYPE", 1);
        intent.putExtra("Caption", "李华");
        final ChatActivity chat = AppRunner.start(ChatActivity.class, intent);
        AppRunner.click(chat.findViewById(R.id.btn_chat_more));
        // Waits until the take-picture entry is in the view tree after the more button is clicked.
        assertTrue(waitFor(() -> chat.findViewById(R.id.ll_takepicture) != null));
        AppRunner.click(chat.findViewById(R.id.ll_takepicture));
        final Activity picker = AppRunner.follow(chat);
        assertTrue(picker instanceof PhotoPickerActivity);

        // newest first; tick the newer photo, then the older one
        final GridView grid = (GridView) picker.findViewById(R.id.gv_photopicker);
        // The grid may fill after the picker starts, so this waits until the adapter holds all
        // three photos.
        assertTrue(waitFor(() -> grid.getAdapter().getCount() == 3));
        View done = picker.findViewById(R.id.btn_photopicker_done);
        // Done stays disabled while nothing is ticked.
        assertTrue(!done.isEnabled());
        // getView with no recycled view builds the row for that position. Position 1 is newer.png
        // (date 200) and is ticked first; position 2, older.png, is ticked second.
        AppRunner.click(grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_photopicker_check));
        AppRunner.click(grid.getAdapter().getView(2, null, grid).findViewById(R.id.iv_photopicker_check));
        // The label counts the ticked photos against the limit, here 2 of 5.
        assertEquals("完成(2/5)", ((android.widget.Button) done).getText().toString());
        AppRunner.click(done);
        assertTrue(picker.isFinishing());
        // Hands the picker's result intent to the chat as if it came through onActivityResult.
        shadowOf(chat).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        // Uploads do not finish at once, so this waits until the server holds two picture
        // messages.
        assertTrue(waitFor(() -> sentPictures().size() == 2));
        // The sending order follows the ticks, not the dates: newer.png first, then older.png.
        assertArrayEquals(newer, sentPictures().get(0));
        assertArrayEquals(older, sentPictures().get(1));
    }

    @Test
    public void oneTapPicksTheNewAvatarAndOpensTheCircleClip() throws Exception {
        Robolectric.setupContentProvider(MediaImages.class, "media");
        addPhoto("older.png", 100);
        addPhoto("newer.png", 200);
        // Plain login without a socket; no message traffic is checked in this test.
        Activity main = AppRunner.login("13800000001", "123456");
        AppRunner.click(main.findViewById(R.id.ll_usersinfo));
        Activity personal = AppRunner.follow(main);
        AppRunner.click(personal.findViewById(R.id.tv_personalInfo));
        final Activity modify = AppRunner.follow(personal);
        // Waits for the profile to load, seen as the user's name on screen.
        assertTrue(waitFor(() -> AppRunner.texts(modify).contains("张明")));
        AppRunner.click(modify.findViewById(R.id.iv_thumbnail));
        // The avatar tap opens a dialog, and its album button starts the picker.
        AppRunner.click(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_actor_album));
        final Activity picker = AppRunner.follow(modify);
        final GridView grid = (GridView) picker.findViewById(R.id.gv_photopicker);
        assertTrue(waitFor(() -> grid.getAdapter().getCount() == 2));
        // In this single-pick mode the done button is hidden.
        assertEquals(View.GONE, picker.findViewById(R.id.btn_photopicker_done).getVisibility());
        // Taps position 1, which is older.png in a newest-first grid of two; the tap alone
        // finishes the picker.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        assertTrue(picker.isFinishing());
        shadowOf(modify).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Given the result, the profile screen starts the circle clip.
        Activity clip = AppRunner.follow(modify);
        assertTrue(clip instanceof com.dratarex.app.modules.common.ImageCircleClipActivity);
        // The clip receives the path of the tapped file, older.png.
        assertTrue(clip.getIntent().getStringExtra(com.dratarex.app.modules.common.ImageCircleClipActivity.IMAGE_URI_KEY).endsWith("older.png"));
    }

    /** The files of the pictures the doctor sent to 李华, as the server keeps them, oldest first. */
    private List<byte[]> sentPictures() {
        List<byte[]> out = new ArrayList<>();
        // Reads under the server's monitor because uploads may still be stored while waitFor
        // polls.
        synchronized (server) {
            for (JsonObject m : server.store().where("messages", "MsgSender", 1001)) {
                // Keeps only messages to 1002 with type 1; their MsgContent is the key of the
                // stored file.
                if (Store.integer(m, "MsgReceiver") == 1002 && Store.integer(m, "MsgType") == 1) {
                    out.add(server.store().files.get(Store.text(m, "MsgContent")).data);
                }
            }
        }
        return out;
    }
}
