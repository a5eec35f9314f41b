/*
 * Drives the doctor app's personal-centre screens end to end under Robolectric, against a stub
 * server started before each test. Every test logs in and opens the personal centre. It then works
 * a screen by clicking views and typing text, and checks both what the screen shows and what the
 * server's store now holds. Screens reached by a click are picked up with AppRunner.follow, and
 * results of screens started for a result are handed back by hand with receiveResult. Every call
 * to server.store() in this class holds the server's monitor.
 */
package com.dratarex.app.modules.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dratarex.app.modules.login.LoginActivity;
import com.dratarex.app.yunyidoctor.AppRunner;
import com.dratarex.app.yunyidoctor.R;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PersonalJobTest {
    /**
     * Assigned anew before each test by AppRunner.startServer and stopped after it; JUnit runs the
     * stop even when the test fails.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRunner.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in and opens the personal centre from the home tab. */
    private Activity personal() throws Exception {
        Activity main = AppRunner.login("13800000001", "123456");
        // The home tab's user-info entry opens the personal centre; the assertion fails at once if
        // the click led anywhere else.
        click(main, R.id.ll_usersinfo);
        final Activity personal = AppRunner.follow(main);
        assertTrue(personal instanceof PersonalActivity);
        return personal;
    }

    /**
     * Static, so it also works on views that belong to no activity, such as dialog buttons.
     */
    public static void click(View v) throws Exception {
        AppRunner.click(v);
    }

    public static void click(Activity a, int id) throws Exception {
        click(a.findViewById(id));
    }

    /** Clicks the view and starts the screen it asked for. */
    public static Activity open(Activity from, int id) throws Exception {
        click(from, id);
        return AppRunner.follow(from);
    }

    /**
     * Returns the stored doctor record whose DoctId matches; tests read fields from it to check
     * what the app saved on the server.
     */
    private JsonObject doctor(int doctId) {
        synchronized (server) {
            return server.store().find("doctors", "DoctId", doctId);
        }
    }

    /**
     * Substring match: true when any text on the screen contains the given text, so a label that
     * carries extra words around it still matches.
     */
    public static boolean shows(Activity a, String text) {
        for (String t : AppRunner.texts(a)) {
            if (t.contains(text)) return true;
        }
        return false;
    }

    /** Waits until the screen shows every text; fails with what it shows. */
    public static void waitShows(final Activity a, final String... texts) throws Exception {
        // Polls until every text is shown; on timeout the error lists the wanted texts, the
        // screen's texts and the latest toast, because a failed request often shows only as a
        // toast.
        if (!AppRunner.waitFor(() -> {
            for (String t : texts) if (!shows(a, t)) return false;
            return true;
        }, 20000)) {
            throw new AssertionError("expected " + java.util.Arrays.toString(texts) + " in " + AppRunner.texts(a)
                    + " toast " + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Exact match against the latest toast only, so a later toast hides an earlier one; callers
     * check it right after the click that should raise it.
     */
    private static boolean toasted(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void personalCentreShowsTheProfileFromTheServer() throws Exception {
        final Activity personal = personal();
        // The profile comes from the server, so its texts appear only after the reply; waitShows
        // polls instead of checking once.
        waitShows(personal, "张明", "主任医师", "云医第一人民医院");
    }

    @Test
    public void feedbackIsKeptOnTheServer() throws Exception {
        Activity settings = open(personal(), R.id.tv_setting);
        final Activity feedback = open(settings, R.id.btn_feedback);
        // Submitting empty content must give the prompt toast straight away, with no wait.
        click(feedback, R.id.btn_submit);
        assertTrue(toasted("请输入反馈内容"));
        ((EditText) feedback.findViewById(R.id.tv_content)).setText("希望增加夜间模式");
        click(feedback, R.id.btn_submit);
        // A successful submit closes the screen; if it never does, the failure message is the
        // latest toast.
        assertTrue(ShadowToast.getTextOfLatestToast(), AppRunner.waitFor(() -> feedback.isFinishing(), 20000));
        synchronized (server) {
            // get(0) takes the feedback table's first row as the one just sent.
            assertEquals("希望增加夜间模式", Store.text(server.store().table("feedbacks").get(0), "Content"));
        }
    }

    @Test
    public void passwordChangeChecksTheOldOneAndLogsOut() throws Exception {
        Activity settings = open(personal(), R.id.tv_setting);
        final Activity modify = open(settings, R.id.itl_modifypwd);
        ((EditText) modify.findViewById(R.id.tv_oldpassword)).setText("000000");
        ((EditText) modify.findViewById(R.id.tv_newpassword)).setText("654321");
        ((EditText) modify.findViewById(R.id.tv_resurepassword)).setText("654321");
        // A wrong old password must come back as the error toast, leaving the screen open for a
        // second try.
        click(modify, R.id.btn_modifypassword);
        assertTrue(AppRunner.waitFor(() -> toasted("密码修改失败：原密码错误"), 20000));
        ((EditText) modify.findViewById(R.id.tv_oldpassword)).setText("123456");
        // Same new password, now with the right old one; success closes the screen and starts the
        // login screen.
        click(modify, R.id.btn_modifypassword);
        assertTrue(AppRunner.waitFor(() -> modify.isFinishing(), 20000));
        assertEquals(LoginActivity.class.getName(), shadowOf(modify).getNextStartedActivity().getComponent().getClassName());
        // Logging in again with the new password shows the server kept the change.
        AppRunner.login("13800000001", "654321");
    }

    @Test
    public void evaluationsAreListed() throws Exception {
        final Activity evaluate = open(personal(), R.id.tv_evaluate);
        // Evaluations come from the server's list, so the test waits for one known comment to
        // appear.
        waitShows(evaluate, "医生很耐心");
    }

    @Test
    public void giftsReceivedAndOneGiftsDetail() throws Exception {
        final Activity gifts = open(personal(), R.id.tv_mygift);
        waitShows(gifts, "鲜花", "锦旗");
        // Some text on the screen must equal the count exactly; contains on the text list compares
        // whole strings, unlike shows.
        assertTrue(AppRunner.texts(gifts).contains("5"));
        AppRunner.screenshot(gifts, "h22-gifts");
        // The gift list sits inside a RefreshListView, whose inner ListView holds the rows.
        ListView list = ((com.dratarex.components.refreshview.RefreshListView) gifts.findViewById(R.id.listview_gift)).getRefreshableView();
        // Taps the detail entry of the first row; the detail screen then shows masked sender names
        // and a date.
        click(list.getChildAt(0).findViewById(R.id.ll_viewgift));
        final Activity view = AppRunner.follow(gifts);
        waitShows(view, "钱***", "赵***", "2026-12-05");
    }

    @Test
    public void consultFeeIsSetAndShownAgain() throws Exception {
        final Activity cost = open(personal(), R.id.tv_cost);
        waitShows(cost, "20.00元/次");
        Activity edit = open(cost, R.id.tv_graphic);
        ListView list = (ListView) edit.findViewById(R.id.listview);
        // getView builds row 1 fresh, with no layout pass; tapping it picks the second option,
        // which the check below expects to be 99.
        click(list.getAdapter().getView(1, null, list));
        click(edit, R.id.bt_exbutton1);
        // Robolectric does not deliver a finished screen's result on its own, so edit's result is
        // handed to cost, keyed by the intent that started edit.
        shadowOf(cost).receiveResult(edit.getIntent(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        // The new fee reaches the server asynchronously, so the store is polled until GraphicCost
        // reads 99.
        assertTrue(AppRunner.waitFor(() -> doctor(1).get("GraphicCost").getAsDouble() == 99.0, 20000));
        // A fresh personal centre reads the fee back from the server, so the check proves it was
        // stored and not only shown.
        Activity again = open(personal(), R.id.tv_cost);
        waitShows(again, "99.00元/次");
    }

    @Test
    public void serviceTimeIsSaved() throws Exception {
        final Activity time = open(personal(), R.id.tv_time);
        waitShows(time, "08时00分--18时00分");
        AppRunner.screenshot(time, "h22-servicetime");
        // a tap two rows below the end hour's centre turns that wheel to 20
        final View wheel = time.findViewById(R.id.end_time).findViewById(R.id.hours);
        // With a wheel height of 500 this gives 250 + 200 = 450, two fifths of the height below
        // the centre, at the wheel's middle x.
        float y = wheel.getHeight() / 2f + 2 * wheel.getHeight() / 5f;
        // A down and an up at the same point, 10 ms apart and with no move between them.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, wheel.getWidth() / 2f, y, 0));
        assertTrue(AppRunner.waitFor(() -> {
            // Each poll advances the main looper by 50 ms and calls computeScroll, so the wheel's
            // scroll animation steps forward under Robolectric's paused clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            wheel.computeScroll();
            return shows(time, "08时00分--20时00分");
        }, 20000));
        click(time, R.id.tv_save);
        assertTrue(AppRunner.waitFor(() -> time.isFinishing(), 20000));
        // Only the end time changed; the server stores it as a full date-time string with a fixed
        // date part.
        assertEquals("2000-01-01 20:00:00", Store.text(doctor(1), "OnlineEndTime"));
    }
    @Test
    public void settingsClearChatRecords() throws Exception {
        Activity personal = personal();
        // A message saved straight into the local chat database gives the count a known non-zero
        // part before settings opens.
        com.dratarex.app.model.ChatMessage m = new com.dratarex.app.model.ChatMessage();
        m.setMsgSender(1002);
        m.setMsgReceiver(1001);
        m.setSenderType(1);
        m.setMsgContent("明天会诊");
        com.dratarex.app.util.ChatDao.getInstance().saveMessage(m, false, "李华", "", false);
        final Activity settings = open(personal, R.id.tv_setting);
        // The count is read from the database rather than assumed to be one, so the expected label
        // matches whatever else it already holds.
        int count = com.dratarex.app.util.ChatDao.getInstance().countAllMessages();
        waitShows(settings, count + "条");
        click(settings, R.id.itl_clearmessage);
        // The first dialog button confirms the clear; the screen then shows its empty label and
        // the database count must be zero.
        click(ShadowDialog.getLatestDialog().findViewById(com.dratarex.components.R.id.button1));
        waitShows(settings, "没有聊天记录");
        assertEquals(0, com.dratarex.app.util.ChatDao.getInstance().countAllMessages());
    }

    @Test
    public void systemMessageSentWhileTheDoctorWasAwayShowsUnderSystemMessages() throws Exception {
        final String text = "系统维护通知" + System.nanoTime(); // this JVM's app store keeps earlier runs' messages
        synchronized (server) {
            // Gson's parseString is lenient, so the unquoted keys and single-quoted content parse;
            // the send time is in seconds, currentTimeMillis divided by 1000.
            server.store().table("messages").add(com.google.gson.JsonParser.parseString("{MsgId:990,MsgSender:0,MsgReceiver:1001,MsgType:0,MsgContent:'"
                    + text + "',MsgSendTime:" + System.currentTimeMillis() / 1000 + ",Arrived:false,Read:false}").getAsJsonObject());
        }
        Activity personal = personal();
        // the main screen fetched it as an unread system message, which the personal centre's entry opens
        assertTrue(AppRunner.waitFor(() -> com.dratarex.app.util.ChatDao.getInstance().getUnreadSystemMessageCount(1001) > 0, 20000));
        // The message entry in the personal centre opens the list where the new text must appear.
        AppRunner.click(personal.findViewById(R.id.itl_message));
        waitShows(AppRunner.follow(personal), text);
    }

    @Test
    public void logOutGoesToTheLoginScreen() throws Exception {
        final Activity personal = personal();
        click(personal, R.id.tv_exit);
        // The exit asks for confirmation; its first button must finish the screen at once, open
        // login and clear the session.
        click(ShadowDialog.getLatestDialog().findViewById(com.dratarex.components.R.id.button1));
        assertTrue(personal.isFinishing());
        assertTrue(AppRunner.follow(personal) instanceof LoginActivity);
        assertEquals(null, com.dratarex.app.model.AppContext.getUserSession());
    }

    @Test
    public void aboutChecksForAnUpdateAndDownloadsIt() throws Exception {
        Activity about = open(open(personal(), R.id.tv_setting), R.id.btn_about);
        waitShows(about, "当前版本名称：1.0");
        click(about, R.id.bt_exbutton1);
        // The update check is asynchronous; the next screen is only peeked, not taken, so follow
        // can still take it.
        assertTrue(AppRunner.waitFor(() -> shadowOf(about).peekNextStartedActivity() != null, 20000));
        final Activity update = AppRunner.follow(about);
        waitShows(update, "版本名称:9.0.0", "新增转诊平台；修复已知问题", "立即更新");
        click(update, R.id.btn_update);
        Dialog mobile = ShadowDialog.getLatestDialog();
        if (mobile != null && mobile.isShowing()) { // on a mobile network the screen asks first
            click(mobile.findViewById(com.dratarex.components.R.id.button1));
        }
        // installing needs the user's leave, given on the system's settings page
        android.content.Intent allow = shadowOf(update).getNextStartedActivityForResult().intent;
        // Before downloading, the screen must send the user to the unknown-sources settings page.
        assertEquals(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, allow.getAction());
        // The permission is granted on the package manager while the result itself comes back as
        // cancelled.
        shadowOf(update.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(update).receiveResult(allow, Activity.RESULT_CANCELED, null);
        android.content.Intent service;
        do { // the system starts the service the screen asked for (the main screen started the socket's before)
            service = shadowOf(update).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(com.dratarex.app.update.UpdateDownloadService.class.getName()));
        // Robolectric records started services without running them, so the download service is
        // built and started here from the recorded intent, with start id 1.
        org.robolectric.Robolectric.buildService(com.dratarex.app.update.UpdateDownloadService.class, service).create().startCommand(0, 1);
        waitShows(update, "下载完成,请同意安装");
        // Progress must be within 1 of 100.
        assertEquals(100, ((android.widget.ProgressBar) update.findViewById(R.id.download_progressbar)).getProgress(), 1);
        java.io.File apk = new java.io.File(com.dratarex.app.util.AppUtil.getApkDir(), "yunyidoctor.apk");
        // 0.2 × 1024 × 1024 = 209715.2, so with a delta of 1 the file must be 209715 or 209716
        // bytes long.
        assertEquals(0.2 * 1024 * 1024, apk.length(), 1);
    }
    @Test
    public void settingsSaysUpToDateWhenNothingNewerIsOffered() throws Exception {
        synchronized (server) {
            // An empty version table leaves the server nothing newer to offer.
            server.store().table("appVersions").clear();
        }
        final Activity settings = open(personal(), R.id.tv_setting);
        click(settings, R.id.btn_update);
        assertTrue(AppRunner.texts(settings).toString(), AppRunner.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the reply shows after 1 s
            return shows(settings, "已经是最新版本");
        }, 20000));
        // No update screen may be started when the app is already up to date.
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
    }

    /** Taps the row of the dialog's list that shows the text. */
    private static void pickInDialog(int listId, final String text) throws Exception {
        // The dialog's list may be a plain ListView or a RefreshListView, whose inner list holds
        // the rows.
        View v = ShadowDialog.getLatestDialog().findViewById(listId);
        pick(v instanceof ListView ? (ListView) v
                : ((com.dratarex.components.refreshview.RefreshListView) v).getRefreshableView(), text);
    }

    /** Taps the row of the list that shows the text, once it is there. */
    public static void pick(final ListView list, final String text) throws Exception {
        // Rows can arrive after a server reply, so the search is retried until the text is found.
        assertTrue("no row " + text, AppRunner.waitFor(() -> row(list, text) >= 0, 20000));
        // The index is looked up again because the wait only reports whether a row exists.
        int i = row(list, text);
        Thread.sleep(320);
        // performItemClick gets a freshly built row view, its position and the adapter's id for
        // that position.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
    }

    public static int row(ListView list, String text) {
        // The adapter null check runs on every pass, so a list with no adapter gives -1 instead of
        // an error; rows are built with getView, so they need not be on screen.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A group row matches when any TextView inside it equals the text in full; a bare
            // TextView row must equal it too, so a partial text never matches here.
            if (row instanceof android.view.ViewGroup ? texts((android.view.ViewGroup) row).contains(text)
                    : row instanceof android.widget.TextView && text.equals(((android.widget.TextView) row).getText().toString())) return i;
        }
        return -1;
    }

    private static java.util.List<String> texts(android.view.ViewGroup g) {
        java.util.List<String> out = new java.util.ArrayList<>();
        // Depth-first: each TextView's text is added and each child group is searched in turn, so
        // the order follows the layout tree.
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            if (c instanceof android.widget.TextView) out.add(((android.widget.TextView) c).getText().toString());
            if (c instanceof android.view.ViewGroup) out.addAll(texts((android.view.ViewGroup) c));
        }
        return out;
    }

    @Test
    public void profileChangesAreKept() throws Exception {
        Activity personal = personal();
        final Activity modify = open(personal, R.id.tv_personalInfo);
        waitShows(modify, "张明", "心血管内科", "主任医师");
        ((EditText) modify.findViewById(R.id.tv_name)).setText("张明远");
        // Rank, hospital and department each open a dialog, and the row is picked by its shown
        // text.
        click(modify, R.id.tv_doctor_Rank);
        pickInDialog(R.id.listview, "副主任医师");
        click(modify, R.id.tv_hospital);
        pickInDialog(R.id.listview_hospital, "云医中医医院");
        click(modify, R.id.tv_department);
        pickInDialog(R.id.listview_hospital, "针灸科");
        click(modify, R.id.bt_exbutton1);
        assertTrue(AppRunner.waitFor(() -> toasted("修改成功"), 20000));
        JsonObject d = doctor(1);
        assertEquals("张明远", Store.text(d, "DoctName"));
        // Rank and department are stored as codes, not as the texts picked on screen.
        assertEquals("2", Store.text(d, "DoctLevel"));
        assertEquals(21, Store.integer(d, "DeptId"));
        // A newly opened form must show the saved values, read back from the server.
        Activity again = open(personal(), R.id.tv_personalInfo);
        waitShows(again, "张明远", "云医中医医院", "针灸科", "副主任医师");
    }

    @Test
    public void aClearedIntroIsSavedEmptyNotAsItsPlaceholder() throws Exception {
        final Activity modify = open(personal(), R.id.tv_personalInfo);
        waitShows(modify, "从事心血管内科临床工作二十年");
        final Activity intro = open(modify, R.id.tv_myintro);
        ((EditText) intro.findViewById(R.id.txt_content)).setText("");
        // Done must finish the intro screen straight away.
        click(intro, R.id.layout_done);
        assertTrue(intro.isFinishing());
        // The intro screen's result is handed back to the form by hand, keyed by the intent the
        // form started it with.
        shadowOf(modify).receiveResult(shadowOf(modify).getNextStartedActivityForResult().intent,
                shadowOf(intro).getResultCode(), shadowOf(intro).getResultIntent());
        // An empty intro shows placeholder text on the form, but saving must send an empty string,
        // not that placeholder.
        waitShows(modify, "暂无简介");
        click(modify, R.id.bt_exbutton1);
        assertTrue(AppRunner.waitFor(() -> toasted("修改成功"), 20000));
        assertEquals("", Store.text(doctor(1), "DoctIntro"));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // a file that can't be read decodes to null
    public void avatarIsClippedAndUploaded() throws Exception {
        final Activity modify = open(personal(), R.id.tv_personalInfo);
        waitShows(modify, "张明");
        // The avatar opens a choice dialog; its album button starts the picker for a result.
        click(modify, R.id.iv_thumbnail);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_actor_album));
        android.content.Intent pickerIntent = shadowOf(modify).getNextStartedActivityForResult().intent;
        // the picker's answer: one photo of the phone
        java.io.File photo = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // A 300 by 300 solid-colour PNG in the cache directory is the photo the picker returns.
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(300, 300, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(android.graphics.Color.rgb(30, 140, 200));
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(photo)) {
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o);
        }
        android.content.Intent picked = new android.content.Intent();
        // The picker's result carries the chosen paths as a string list under picker_result.
        picked.putStringArrayListExtra("picker_result", new java.util.ArrayList<>(java.util.Arrays.asList(photo.getAbsolutePath())));
        shadowOf(modify).receiveResult(pickerIntent, Activity.RESULT_OK, picked);
        // The form's handling of the picker result starts the clip screen, which follow picks up.
        final Activity clip = AppRunner.follow(modify);
        AppRunner.screenshot(clip, "h22-clip");
        click(clip, R.id.btn_apply);
        assertTrue(clip.isFinishing());
        // The clipped image is handed back like the other results; the upload finishes later, so
        // the stored photo path is polled for the expected prefix.
        shadowOf(modify).receiveResult(clip.getIntent(), Activity.RESULT_OK, shadowOf(clip).getResultIntent());
        assertTrue(AppRunner.waitFor(() -> Store.text(doctor(1), "DoctPhoto").startsWith("/files/photo1-"), 20000));

        // a photo that can't be read leaves the clip screen open and empty
        final Activity unreadable = AppRunner.start(com.dratarex.app.modules.common.ImageCircleClipActivity.class,
                new android.content.Intent(modify, com.dratarex.app.modules.common.ImageCircleClipActivity.class).putExtra(com.dratarex.app.modules.common.ImageCircleClipActivity.IMAGE_URI_KEY,
                        new java.io.File(photo.getParent(), "gone.png").getAbsolutePath()));
        // Running the main looper's pending work makes the failed decode happen before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!unreadable.isFinishing());

        // a photo over 400 KB with no room for its smaller copy is sent as it is
        java.io.File large = new java.io.File(photo.getParent(), "large.png");
        android.graphics.Bitmap noise = android.graphics.Bitmap.createBitmap(500, 500, android.graphics.Bitmap.Config.ARGB_8888);
        java.util.Random random = new java.util.Random(7);
        // Random(7) makes the noise the same on every run, and OR-ing in 0xff000000 sets full
        // alpha so every pixel is opaque.
        for (int x = 0; x < 500; x++) for (int y = 0; y < 500; y++) noise.setPixel(x, y, random.nextInt() | 0xff000000);
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(large)) {
            noise.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o);
        }
        // 400 KB is 409600 bytes; random noise hardly compresses, and 500 × 500 pixels at 4 bytes
        // each is 1,000,000 raw bytes.
        assertTrue(large.length() > 400 * 1024);
        java.io.File thumbnails = new java.io.File(com.dratarex.app.util.AppUtil.getThumbnailCacheDir());
        for (java.io.File f : thumbnails.listFiles()) f.delete();
        // The thumbnail directory is emptied and replaced by a plain file with the same path, so
        // no smaller copy can be written there.
        assertTrue(thumbnails.delete() && thumbnails.createNewFile());
        // With nowhere to write, compressImage must hand back the original file.
        assertEquals(large, com.dratarex.app.util.FileHelper.compressImage(large.getPath()));
        // Deleting the plain file frees the thumbnail path again.
        thumbnails.delete();
    }
    /** Types the image code the server drew, asks for the SMS code and types it once the screen holds it. */
    private void smsCodeFor(Activity screen, String mobile) throws Exception {
        // The image code shows as the image view's background once the server's captcha reply
        // arrives.
        assertTrue(AppRunner.waitFor(() -> screen.findViewById(R.id.iv_imagecode).getBackground() != null, 20000));
        // Kept by reference, so a new image can be told apart by identity.
        final Object image = screen.findViewById(R.id.iv_imagecode).getBackground();
        ((EditText) screen.findViewById(R.id.et_tel)).setText(mobile);
        ((EditText) screen.findViewById(R.id.tv_img_code)).setText(server.lastCaptchaText());
        click(screen, R.id.btn_getcode);
        // the screen keeps the SMS code from the reply, then shows a new image code
        assertTrue(AppRunner.waitFor(() -> screen.findViewById(R.id.iv_imagecode).getBackground() != image, 20000));
        ((EditText) screen.findViewById(R.id.et_code)).setText(server.smsCode("mobile", mobile));
    }

    @Test
    public void mobileChangeWithTheServersCodeLogsOut() throws Exception {
        final Activity settings = open(personal(), R.id.tv_setting);
        click(settings, R.id.itl_modifymobile);
        // The change first asks for the password in a dialog; a wrong one gives the error toast.
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.et_password)).setText("111111");
        click(confirm.findViewById(R.id.btn_done));
        assertTrue(AppRunner.waitFor(() -> toasted("密码不正确"), 20000));
        click(settings, R.id.itl_modifymobile);
        confirm = ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.et_password)).setText("123456");
        click(confirm.findViewById(R.id.btn_done));
        // With the right password the next screen starts after the server's reply, so it is peeked
        // until present.
        assertTrue(AppRunner.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null, 20000));
        final Activity modify = AppRunner.follow(settings);
        assertTrue(modify instanceof ModifyMobileActivity);
        smsCodeFor(modify, "13700000009");
        click(modify, R.id.btn_modifymobile);
        assertTrue(AppRunner.waitFor(() -> modify.isFinishing(), 20000));
        assertTrue(AppRunner.follow(modify) instanceof LoginActivity);
        // The server's record must now hold the new number.
        assertEquals("13700000009", Store.text(doctor(1), "Mobile"));
        Thread.sleep(320);
        // Logging in with the new number shows the account now uses it.
        AppRunner.login("13700000009", "123456");
    }

    @Test
    public void phoneUpdateChecksThePasswordFirst() throws Exception {
        // Only logs in; the phone screen is then started directly, not through the personal
        // centre.
        personal();
        final Activity phone = AppRunner.start(UpdatePhoneActivity.class, null);
        ((EditText) phone.findViewById(R.id.et_pwd)).setText("111111");
        // The same button drives each step: first the password check, then the SMS step, then the
        // final submit.
        click(phone, R.id.btn_opt);
        assertTrue(AppRunner.waitFor(() -> toasted("密码不正确"), 20000));
        ((EditText) phone.findViewById(R.id.et_pwd)).setText("123456");
        click(phone, R.id.btn_opt);
        // The second step becomes visible only after the server accepts the password.
        assertTrue(AppRunner.waitFor(() -> phone.findViewById(R.id.ll_step2).getVisibility() == View.VISIBLE, 20000));
        smsCodeFor(phone, "13700000008");
        click(phone, R.id.btn_opt);
        assertTrue(ShadowToast.getTextOfLatestToast(), AppRunner.waitFor(() -> phone.isFinishing(), 20000));
        assertEquals("13700000008", Store.text(doctor(1), "Mobile"));
    }
}
