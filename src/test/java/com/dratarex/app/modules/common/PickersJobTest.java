/*
 * Exercises three shared tools that other screens open: the picture browser reached from chat
 * history, the date range wheels of the patient follow-up list, and the text editor for the
 * doctor's intro. Each test runs against a fresh stub server, and reads or seeds its store while
 * holding the server's lock. The screens are driven through AppRunner, and each started activity
 * is followed. When an opened screen finishes, its result is handed back to the caller by hand
 * with receiveResult, using the caller's request intent and the finished screen's result intent.
 */
package com.dratarex.app.modules.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dratarex.app.flup.DatePickJobTest;
import com.dratarex.app.flup.PatientFlupJobTest;
import com.dratarex.app.yunyidoctor.AppRunner;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.listview.RefreshChatListView;
import com.dratarex.components.photoview.PhotoView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import stubserver.Store;
import stubserver.StubServer;

/** The shared tools a screen opens: the picture browser, the date range wheels, the text editor. */
@RunWith(RobolectricTestRunner.class)
public class PickersJobTest {
    /**
     * A new stub server for each test, started in up and stopped in down.
     */
    private StubServer server;

    @Before
    public void up() throws Exception {
        server = AppRunner.startServer();
    }

    @After
    public void down() {
        server.stop();
    }

    /** A picture 李华 (1002) sent the doctor (1001), as the server keeps it after the upload and the send. */
    private void pictureFromPeer(Bitmap picture) {
        // PNG is lossless, so the pixels survive unchanged (the quality argument has no effect for
        // PNG); the browser test later compares a single pixel with the seeded colour.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Holding the server's lock keeps the store from being read half changed by the stub
        // server; every other store access in this class takes the same lock.
        synchronized (server) {
            Store store = server.store();
            store.files.put("msg-peer.png", new Store.StoredFile("image/png", png.toByteArray()));
            JsonObject m = new JsonObject();
            m.addProperty("MsgId", store.nextId("MsgId", "messages", "messageFiles"));
            m.addProperty("MsgSender", 1002);
            m.addProperty("MsgSendname", "李华");
            m.addProperty("MsgReceiver", 1001);
            m.addProperty("MsgReceivername", "张明");
            m.addProperty("SenderType", 1);
            m.addProperty("MsgType", 1);
            // The content names the file put in the store just above; that file is where the
            // browser's picture is loaded from, as its pixel check shows.
            m.addProperty("MsgContent", "msg-peer.png");
            // The send time is in seconds, not milliseconds.
            m.addProperty("MsgSendTime", System.currentTimeMillis() / 1000L);
            m.addProperty("MsgState", 0);
            m.addProperty("Size", 0);
            m.addProperty("Image", "");
            m.addProperty("Arrived", true);
            m.addProperty("Read", true);
            store.table("messages").add(m);
        }
    }

    /**
     * Builds one touch event with meta state 0 and dispatches it straight to the view. A DOWN and
     * its UP must share the same down time to form a single gesture.
     */
    private static void touch(View v, int action, long down, long at, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0));
    }

    @Test
    public void aPictureOfTheChatHistoryOpensZoomsOnADoubleTapAndClosesOnATap() throws Exception {
        // A single colour fills the whole bitmap, so any pixel, here (1, 1), proves the browser
        // shows this picture and not a placeholder.
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 40, 90));
        pictureFromPeer(picture);
        Activity main = AppRunner.login("13800000001", "123456");
        Intent intent = new Intent(main, ChatActivity.class);
        // The extras open the chat with user 1002 as a peer of sender type 1, the same peer the
        // seeded message comes from.
        intent.putExtra("ObjectSysUserId", 1002);
        intent.putExtra("MESSAGE_SENDERTYPE", 1);
        intent.putExtra("Caption", "李华");
        ChatActivity chat = AppRunner.start(ChatActivity.class, intent);
        AppRunner.click(chat.findViewById(R.id.bt_exbutton1));
        final Activity history = AppRunner.follow(chat);
        final ListView rows = ((RefreshChatListView) history.findViewById(R.id.listview_chat)).getRefreshableView();
        // Exactly one row is expected: the one message seeded before login.
        assertTrue(AppRunner.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1, 20000));
        // getView with a null convertView builds the row afresh, so its image view can be checked
        // for visibility and clicked.
        View image = rows.getAdapter().getView(0, null, rows).findViewById(R.id.imgMessage);
        assertEquals(View.VISIBLE, image.getVisibility());
        AppRunner.click(image);
        final Activity browser = AppRunner.follow(history);
        assertTrue(browser instanceof ImageSingleBrowserActivity);

        final PhotoView photo = (PhotoView) browser.findViewById(R.id.image);
        // Waits until the drawable is a bitmap of the seeded colour, since a drawable of another
        // kind or colour may be shown before loading ends.
        assertTrue(AppRunner.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(1, 1) == Color.rgb(200, 40, 90), 20000));
        // Idling settles layout first, so the display rect's width read next is the fitted,
        // unzoomed width.
        shadowOf(Looper.getMainLooper()).idle();
        float width = photo.getDisplayRect().width();
        float x = photo.getWidth() / 2f;
        float y = photo.getHeight() / 2f;
        // Two 50 ms taps at the centre, 150 ms apart, fall within Android's default double-tap
        // timeout of 300 ms and so count as one double tap.
        long t = SystemClock.uptimeMillis();
        touch(photo, MotionEvent.ACTION_DOWN, t, t, x, y);
        touch(photo, MotionEvent.ACTION_UP, t, t + 50, x, y);
        touch(photo, MotionEvent.ACTION_DOWN, t + 150, t + 150, x, y);
        touch(photo, MotionEvent.ACTION_UP, t + 150, t + 200, x, y);
        assertEquals(PhotoView.DOUBLE_TAP_SCALE, photo.getScale(), 0.01f);
        RectF zoomed = photo.getDisplayRect();
        // The displayed width must grow by the same factor as the scale, within 1 px.
        assertEquals(width * PhotoView.DOUBLE_TAP_SCALE, zoomed.width(), 1f);

        // A second of idle lets the zoom animation and the double-tap window end, so the next tap
        // counts as a single tap and not a third tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        t = SystemClock.uptimeMillis();
        touch(photo, MotionEvent.ACTION_DOWN, t, t, x, y);
        touch(photo, MotionEvent.ACTION_UP, t, t + 50, x, y);
        // A single tap is only confirmed once the double-tap timeout has passed, as a delayed
        // message, so the looper runs for another second before the browser is expected to be
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(browser.isFinishing());
    }

    @Test
    public void aRangePickedOnTheWheelsListsThePatientsDischargedInIt() throws Exception {
        final Activity list = PatientFlupJobTest.patientList();
        final ListView rows = PatientFlupJobTest.findList(list.getWindow().getDecorView());
        // Under the all filter one discharged patient is listed and the other is not, which sets
        // up the later check that the custom range brings the other one in.
        AppRunner.click(list.findViewById(R.id.all));
        assertTrue(AppRunner.waitFor(() -> PatientFlupJobTest.rowTexts(rows).contains("钱丽"), 20000));
        assertTrue(!PatientFlupJobTest.rowTexts(rows).contains("孙伟"));

        // 出院时间 -> 自定义
        AppRunner.click(list.findViewById(R.id.out_time));
        // The out-time button opens a popup window; Robolectric's application shadow gives the
        // latest one, whose list holds the range options.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView options = PatientFlupJobTest.findList(menu);
        // Position and id 4 is the custom option, which the final check sees as the label 自定义.
        options.performItemClick(null, 4, 4);
        final Activity choice = AppRunner.follow(list);
        assertTrue(choice instanceof ChoiceDateActivity);
        // Idling lays out the wheels before one of them is turned.
        shadowOf(Looper.getMainLooper()).idle();
        // the start a year back; the end stays today
        DatePickJobTest.turn(choice.findViewById(R.id.start_time).findViewById(R.id.year), -1);
        AppRunner.click(choice.findViewById(R.id.tv_save));
        assertTrue(choice.isFinishing());
        // The request intent and the editor's result are passed back to the list screen, which
        // then reloads with the chosen range.
        shadowOf(list).receiveResult(choice.getIntent(), Activity.RESULT_OK, shadowOf(choice).getResultIntent());
        assertTrue(AppRunner.waitFor(() -> PatientFlupJobTest.rowTexts(rows).contains("孙伟"), 20000));
        assertTrue(AppRunner.texts(list).contains("自定义"));
    }

    @Test
    public void theIntroIsWrittenInTheTextEditorAndSaved() throws Exception {
        Activity main = AppRunner.login("13800000001", "123456");
        AppRunner.click(main.findViewById(R.id.ll_usersinfo));
        Activity personal = AppRunner.follow(main);
        AppRunner.click(personal.findViewById(R.id.tv_personalInfo));
        final Activity modify = AppRunner.follow(personal);
        final TextView intro = (TextView) modify.findViewById(R.id.tv_myintro);
        // The intro is loaded from the server, so the test waits for the seeded text before
        // opening the editor.
        assertTrue(AppRunner.waitFor(() -> intro.getText().toString().equals("从事心血管内科临床工作二十年"), 20000));

        AppRunner.click(intro);
        final Activity editor = AppRunner.follow(modify);
        assertTrue(editor instanceof ContentSetActivity);
        assertEquals("简介", ((TextView) editor.findViewById(R.id.tv_caption)).getText().toString());
        EditText content = (EditText) editor.findViewById(R.id.txt_content);
        assertEquals("从事心血管内科临床工作二十年", content.getText().toString());
        // The new text has leading and trailing spaces, and the expected value below has none, so
        // the check also covers trimming on done.
        content.setText("  从事心血管内科临床工作二十年，擅长高血压的长期管理 ");
        AppRunner.click(editor.findViewById(R.id.layout_done));
        assertTrue(editor.isFinishing());
        shadowOf(modify).receiveResult(editor.getIntent(), Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals("从事心血管内科临床工作二十年，擅长高血压的长期管理", intro.getText().toString());

        // Saving sends the changed profile, and the success toast tells the test the request has
        // finished before the store is checked.
        AppRunner.click(modify.findViewById(R.id.bt_exbutton1));
        assertTrue(AppRunner.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()), 20000));
        // The store must hold the trimmed intro for the doctor row with DoctId 1.
        synchronized (server) {
            assertEquals("从事心血管内科临床工作二十年，擅长高血压的长期管理",
                    Store.text(server.store().find("doctors", "DoctId", 1), "DoctIntro"));
        }
    }
}
