/*
 * Robolectric tests of a doctor's lectures, run against a stub server. They cover applying for a
 * lecture and seeing it under review, listing topics by state and submitting a draft, adding
 * audio, file and video topics from the device's media, the end of audio playback, an online
 * topic's comments and buyers, downloading a file topic's PDF, a missing SD card, and a logo
 * clipped to a circle. Tests log in as either an account with no lecture (13800000001) or one with
 * topics (13800000002) and open the lecture screen through openLectures. Screens are driven with
 * click, shows, clickText and clickRow, which keep the gap between clicks and let the main looper
 * run queued work. MediaStoreProvider serves rows that a test puts in its static lists, deviceFile
 * writes seeded random bytes to the device, and returnResult passes a finished screen's result
 * back by hand. Server data is read inside synchronized(server) blocks.
 */
package com.dratarex.app.modules.personal.Lecture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dratarex.app.yunyidoctor.AppRunner;
import com.dratarex.app.yunyidoctor.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LectureJobTest {
    /**
     * Replaced with a fresh stub server before each test and stopped after it; store checks lock
     * on it.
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

    /** Login, home tab's lecture shortcut: LectureActivity. */
    static Activity openLectures(String mobile, String password) throws Exception {
        Activity main = AppRunner.login(mobile, password);
        click(main.findViewById(R.id.ll_tab_lecture));
        // The lecture screen is the activity that the shortcut click started from the main screen.
        return AppRunner.follow(main);
    }

    /** The last shown dialog of the class. */
    static Dialog shown(Class<? extends Dialog> cls) {
        // Each match overwrites the last one, so the last shown dialog of that class wins; the
        // result is null when none was shown, and callers then fail on findViewById.
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (cls.isInstance(d)) found = d;
        }
        return found;
    }

    @Test
    public void doctorWithoutLectureAppliesForOne() throws Exception {
        final Activity lectures = openLectures("13800000001", "123456");
        // This account has no lecture, so the screen shows the no-lecture panel with its open
        // button.
        assertTrue(AppRunner.waitFor(() -> lectures.findViewById(R.id.ll_no_lecture).getVisibility() == View.VISIBLE, 20000));
        click(lectures.findViewById(R.id.open));
        final Activity open = AppRunner.follow(lectures);
        assertTrue(open instanceof OpenLectureActivity);

        click(open.findViewById(R.id.btn_open));
        // An empty form fails first on the theme; with the three texts filled in, it fails next on
        // the missing type, so the theme is checked before the type.
        assertEquals("请输入讲堂主题", ShadowToast.getTextOfLatestToast());
        ((EditText) open.findViewById(R.id.et_lecture_theme)).setText("张明说心脏");
        ((EditText) open.findViewById(R.id.et_lecture_signature)).setText("用心守护");
        ((EditText) open.findViewById(R.id.et_lecture_into)).setText("心血管疾病的预防");
        click(open.findViewById(R.id.btn_open));
        assertEquals("请选择类型", ShadowToast.getTextOfLatestToast());

        click(open.findViewById(R.id.lecture_class));
        final Dialog picker = shown(com.dratarex.app.dialog.ClassPickerDialog.class);
        final ListView classes = picker.findViewById(R.id.listview);
        // The class list is loaded from the stub server, which serves three classes.
        assertTrue(AppRunner.waitFor(() -> classes.getAdapter().getCount() == 3, 20000));
        // Position 1 is clicked, and the store check below expects it to be saved as ClassId 2.
        classes.performItemClick(null, 1, 1);
        assertTrue(AppRunner.texts(open).contains("内分泌"));

        click(open.findViewById(R.id.btn_open));
        assertTrue(AppRunner.waitFor(open::isFinishing, 20000));
        assertEquals("添加成功，请等待审核", ShadowToast.getTextOfLatestToast());
        // The store is read under the server's lock; the new lecture belongs to doctor 1 and is
        // saved with State 0.
        synchronized (server) {
            List<JsonObject> rows = server.store().where("lectures", "DoctId", 1);
            assertEquals(1, rows.size());
            assertEquals("张明说心脏", rows.get(0).get("LectureName").getAsString());
            assertEquals(2, rows.get(0).get("ClassId").getAsInt());
            assertEquals(0, rows.get(0).get("State").getAsInt());
        }

        // the next visit (the home tab's shortcut again) shows the lecture under review
        final Activity again = AppRunner.start(LectureActivity.class, null);
        // With a lecture under review, LectureActivity finishes itself and opens
        // OpenLectureActivity, which shows the review notice and the saved theme.
        assertTrue(AppRunner.waitFor(() -> again.isFinishing(), 20000));
        Activity review = AppRunner.follow(again);
        assertTrue(review instanceof OpenLectureActivity);
        assertTrue(AppRunner.texts(review).contains("讲堂正在审核中..."));
        assertTrue(AppRunner.texts(review).contains("张明说心脏"));
    }

    @Test
    @Config(qualifiers = "w360dp-h1200dp") // room for more than one row under the lecture's panel
    public void topicsAreListedByStateAndADraftIsSubmitted() throws Exception {
        // This account already has topics in several states; the first tab shows the online ones.
        final Activity lectures = openLectures("13800000002", "abc888");
        assertTrue(AppRunner.waitFor(() -> shows(lectures, "高血压的日常管理"), 20000));
        assertTrue(shows(lectures, "李华谈高血压") && shows(lectures, "状态：在线"));
        click(lectures.findViewById(R.id.no_through));
        assertTrue(AppRunner.waitFor(() -> shows(lectures, "运动与血压") && shows(lectures, "状态：未通过"), 20000));
        click(lectures.findViewById(R.id.caogao));
        assertTrue(AppRunner.waitFor(() -> shows(lectures, "低盐饮食草稿") && shows(lectures, "状态：草稿"), 20000));
        // Switching to drafts replaces the list instead of adding to it, so the online topic and
        // its state label are gone.
        assertTrue(!shows(lectures, "高血压的日常管理") && !shows(lectures, "状态：在线"));

        // the draft is submitted: it leaves the drafts and shows among the topics under review
        clickText(lectures.getWindow().getDecorView(), "投稿");
        Dialog confirm = shown(com.dratarex.app.dialog.ConfirmDialog.class);
        // tv2 is the confirm button of ConfirmDialog.
        click(confirm.findViewById(R.id.tv2));
        assertTrue(AppRunner.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()), 20000));
        // After the update succeeds, the draft drops out of the drafts list.
        assertTrue(AppRunner.waitFor(() -> !shows(lectures, "低盐饮食草稿"), 20000));
        click(lectures.findViewById(R.id.daishen));
        assertTrue(AppRunner.waitFor(() -> shows(lectures, "低盐饮食草稿")
                && shows(lectures, "降压药怎么吃") && shows(lectures, "状态：待审核"), 20000));
        synchronized (server) {
            // The submitted draft, topic 13, now has State 2, the state the under-review tab
            // lists.
            assertEquals(2, server.store().find("lectureTopics", "TopicId", 13).get("State").getAsInt());
        }
    }

    /** Clicks as a person would, a moment after the last click (xUtils drops an @Event click within 300 ms of another). */
    static void click(View v) throws InterruptedException {
        // 320 ms keeps each click past xUtils' 300 ms window, so a click that follows another too
        // closely is not ignored.
        Thread.sleep(320);
        // Running the main looper's pending work first means the click acts on the screen as it
        // stands after earlier clicks and callbacks.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // performClick returns false when no click listener is set, so the assert fails on a view
        // with nothing bound to it instead of passing silently.
        assertTrue(v.performClick());
    }

    /** Whether the screen shows text once a frame has been drawn (lists add their rows at layout). */
    static boolean shows(Activity activity, String text) {
        // Each call moves the main looper 50 ms forward, so delayed tasks and layout passes run;
        // inside waitFor every poll moves time on by another 50 ms.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        return AppRunner.texts(activity).contains(text);
    }

    /** Clicks the first visible TextView showing text. */
    static boolean clickText(View v, String text) throws InterruptedException {
        // A view that is not visible is skipped along with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return false;
        // Only the full text counts as a match, not part of it, and the views are searched depth
        // first in child order, so the first match in that order is clicked.
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
            click(v);
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (clickText(g.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The device's media store: the sound files the run put there (MediaStore.Audio columns). */
    public static class MediaStoreProvider extends android.content.ContentProvider {
        /**
         * The rows are {id, display name, path, duration in ms, size in bytes}. The lists are
         * static, so they outlive one test; each test clears the list it uses before adding its
         * rows.
         */
        static final java.util.List<Object[]> audio = new java.util.ArrayList<>();
        static final java.util.List<Object[]> video = new java.util.ArrayList<>();
        static final java.util.List<Object[]> images = new java.util.ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(projection);
            // The list is chosen from the URI path (audio, video or images); any other path gives
            // an empty cursor.
            for (Object[] row : uri.getPath().contains("/audio/") ? audio : uri.getPath().contains("/video/") ? video
                    : uri.getPath().contains("/images/") ? images : new java.util.ArrayList<Object[]>()) {
                {
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        String col = projection[i];
                        // Each requested column is filled by name from its place in the row, and
                        // any other column gets null; for example, the projection
                        // {"_data","duration"} on the audio row added in the audio test gives {mp3
                        // path, 150000}.
                        values[i] = col.equals("_id") ? row[0] : col.equals("_display_name") ? row[1]
                                : col.equals("_data") ? row[2] : col.equals("duration") ? row[3]
                                : col.equals("_size") ? row[4] : null;
                    }
                    c.addRow(values);
                }
            }
            return c;
        }

        /**
         * Write calls change nothing: the type is unknown, inserts return no URI and deletes and
         * updates report zero rows.
         */
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /** A file of the device, filled with bytes. */
    static java.io.File deviceFile(String name, int size) throws Exception {
        // Files go in the app's external files directory.
        java.io.File dir = org.robolectric.RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        java.io.File f = new java.io.File(dir, name);
        byte[] data = new byte[size];
        // The fixed seed gives the same bytes for the same size; the tests compare what was
        // uploaded with the file they wrote, not with the seed.
        new java.util.Random(7).nextBytes(data);
        java.nio.file.Files.write(f.toPath(), data);
        return f;
    }

    /** Hands what the finished screen set as its result to the screen that started it for one. */
    static void returnResult(Activity from, Activity finished) {
        // This takes the oldest start-for-result request that `from` has made and not yet
        // answered, so calls must follow the order of those starts; when there is none, req is
        // null and the next line throws.
        org.robolectric.shadows.ShadowActivity.IntentForResult req = org.robolectric.Shadows.shadowOf(from).getNextStartedActivityForResult();
        // The request's intent tells Robolectric which request code to answer, and the finished
        // screen's own result code and intent are passed on.
        org.robolectric.Shadows.shadowOf(from).receiveResult(req.intent,
                org.robolectric.Shadows.shadowOf(finished).getResultCode(), org.robolectric.Shadows.shadowOf(finished).getResultIntent());
    }

    @Test
    public void anAudioLectureIsAddedFromTheDevicesSoundFiles() throws Exception {
        java.io.File mp3 = deviceFile("控压讲座.mp3", 250000);
        MediaStoreProvider.audio.clear();
        // The media row gives a duration of 150000 ms (150 s) and the real size of the file.
        MediaStoreProvider.audio.add(new Object[]{1L, "控压讲座.mp3", mp3.getPath(), 150000, 250000L});
        // Registering under the "media" authority sends the app's MediaStore queries to this
        // provider; external storage is then marked as mounted so the app will read device files.
        org.robolectric.Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        java.io.File cover = deviceFile("cover.jpg", 2000);

        final Activity lectures = openLectures("13800000002", "abc888");
        assertTrue(AppRunner.waitFor(() -> shows(lectures, "高血压的日常管理"), 20000));
        click(lectures.findViewById(R.id.add_lecture));
        click(shown(com.dratarex.app.dialog.AddChoiceDialog.class).findViewById(R.id.btn_add_audio));
        final Activity add = AppRunner.follow(lectures);
        assertTrue(add instanceof LectureAudioAddActivity);

        // Submitting with nothing filled in fails first on the title.
        click(add.findViewById(R.id.btn_submit));
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());

        // the sound file: AudioChoiceActivity's tab of the device's files
        click(add.findViewById(R.id.ll_record_audio).findViewById(R.id.btn_choice));
        final Activity choice = AppRunner.follow(add);
        // The local-file tab lists the audio rows from MediaStoreProvider.
        click(choice.findViewById(R.id.rb_localfile));
        assertTrue(AppRunner.waitFor(() -> shows(choice, "控压讲座"), 20000));
        // findViewById returns the first select button in the list, which belongs to the single
        // audio row.
        click(choice.findViewById(R.id.listview_file).findViewById(R.id.btn_select));
        // Selecting finishes the chooser at once, and returnResult then passes the chosen file
        // back to the add screen.
        assertTrue(choice.isFinishing());
        returnResult(add, choice);

        // the cover, picked from the gallery
        click(add.findViewById(R.id.logo).findViewById(R.id.iv_selectorview_list_image_add));
        // Item 1 of the image-source dialog starts a pick for a result, and that pick is answered
        // with the cover file's URI.
        org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = org.robolectric.Shadows.shadowOf(add).getNextStartedActivityForResult();
        org.robolectric.Shadows.shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(cover)));

        ((EditText) add.findViewById(R.id.audio_title)).setText("在家测血压");
        ((EditText) add.findViewById(R.id.audio_intro)).setText("血压计的正确用法");
        ((EditText) add.findViewById(R.id.audio_yundou)).setText("20");
        // the trial: whole minutes within the 150 s of sound
        click(add.findViewById(R.id.add));
        // With 150 s of sound, whole minutes allow a trial of at most 2 (150 / 60 = 2.5, so 2).
        // Three presses leave the value at 02 and show NoTitleDialog for the press that went past
        // the limit.
        click(add.findViewById(R.id.add));
        click(add.findViewById(R.id.add));
        assertTrue(AppRunner.texts(add).contains("02"));
        assertTrue(shown(com.dratarex.recorder.dialog.NoTitleDialog.class).isShowing());

        click(add.findViewById(R.id.btn_submit));
        assertTrue(AppRunner.waitFor(add::isFinishing, 30000));
        // The add screen finishes with result code 1004 after a successful submit.
        assertEquals(1004, org.robolectric.Shadows.shadowOf(add).getResultCode());
        synchronized (server) {
            JsonObject topic = server.store().find("lectureTopics", "Title", "在家测血压");
            // The saved topic has State 2 (under review), Type 0 (audio), 20 gold, a 2-minute
            // trial and Timers 150, which is the 150000 ms duration in seconds.
            assertEquals(2, topic.get("State").getAsInt());
            assertEquals(0, topic.get("Type").getAsInt());
            assertEquals(20, topic.get("Gold").getAsInt());
            assertEquals(2, topic.get("TrylookTime").getAsInt());
            assertEquals(150, topic.get("Timers").getAsInt());
            String url = topic.get("Url").getAsString();
            // Stored files are keyed by the last path segment of their URL, and the uploaded bytes
            // must equal the mp3 exactly.
            byte[] stored = server.store().files.get(url.substring(url.lastIndexOf('/') + 1)).data;
            assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(mp3.toPath()), stored));
            // A Logo on the server's base URL shows that the cover was uploaded too.
            assertTrue(topic.get("Logo").getAsString().startsWith(server.baseUrl()));
        }
    }

    @Test
    public void recordingsWithAndWithoutAnExtensionAreBothListed() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Recordings are read from the app's audio directory, which is created here because it may
        // not exist yet.
        java.io.File dir = new java.io.File(com.dratarex.app.util.AppUtil.getAudioDir());
        dir.mkdirs();
        // One recording has an extension and one has none, so the recordings tab must list files
        // with either kind of name.
        java.nio.file.Files.write(new java.io.File(dir, "查房录音.amr").toPath(), new byte[2000]);
        java.nio.file.Files.write(new java.io.File(dir, "门诊录音").toPath(), new byte[2000]);

        final Activity lectures = openLectures("13800000002", "abc888");
        assertTrue(AppRunner.waitFor(() -> shows(lectures, "高血压的日常管理"), 20000));
        click(lectures.findViewById(R.id.add_lecture));
        click(shown(com.dratarex.app.dialog.AddChoiceDialog.class).findViewById(R.id.btn_add_audio));
        final Activity add = AppRunner.follow(lectures);
        click(add.findViewById(R.id.ll_record_audio).findViewById(R.id.btn_choice));
        final Activity choice = AppRunner.follow(add);
        // the recordings tab lists the record folder's files
        assertTrue(AppRunner.texts(choice).toString(),
                AppRunner.waitFor(() -> shows(choice, "查房录音") && shows(choice, "门诊录音"), 20000));
    }

    /** Clicks the list row showing text, as a tap on the row would. */
    static boolean clickRow(View v, String text) {
        // Hidden subtrees are skipped, as in clickText.
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof ListView) {
            ListView lv = (ListView) v;
            // Only rows that are attached as children, meaning laid out and on screen, are
            // searched; a row matches when any TextView inside it shows exactly that text.
            for (int i = 0; i < lv.getChildCount(); i++) {
                View row = lv.getChildAt(i);
                List<String> texts = new java.util.ArrayList<>();
                collectTexts(row, texts);
                if (texts.contains(text)) {
                    // The click goes through the list's item-click path with the row's adapter
                    // position and an id of 0, as a tap would.
                    return lv.performItemClick(row, lv.getPositionForView(row), 0);
                }
            }
        }
        // Other containers are searched depth first; a ListView is also a ViewGroup, so when none
        // of its rows match, its rows are searched too.
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (clickRow(g.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static void collectTexts(View v, List<String> out) {
        // Texts are collected whatever the views' visibility, and in depth-first order.
        if (v instanceof android.widget.TextView) out.add(((android.widget.TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collectTexts(g.getChildAt(i), out);
        }
    }

    @Test
    public void anAudioLectureShowsPlayAgainOnceItEnds() throws Exception {
        // The account without a lecture is logged in, so the detail screen can start.
        AppRunner.login("13800000001", "123456");
        // without a lecture there is nothing to play
        Activity empty = AppRunner.start(LectureDetailActivity.class, null);
        // Started with no extras, the detail screen has no lecture to play, so the action button
        // must stay unselected.
        click(empty.findViewById(R.id.action));
        assertFalse(empty.findViewById(R.id.action).isSelected());

        String url = "http://lectures.example/控压讲座.mp3";
        // ShadowMediaPlayer needs media info for each data source; this one gives a 3000 ms
        // duration and no preparation delay.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(url),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        com.dratarex.app.model.LectureProject lecture = new com.dratarex.app.model.LectureProject();
        lecture.setUrl(url);
        // The lecture goes to the screen in the "project" extra, with only its URL set.
        Activity detail = AppRunner.start(LectureDetailActivity.class, new android.content.Intent(empty, LectureDetailActivity.class).putExtra("project", lecture));
        final View action = detail.findViewById(R.id.action);
        click(action);
        assertTrue(action.isSelected());
        // AudioPlayer.isPlaying is checked on each poll until playback has started.
        assertTrue(AppRunner.waitFor(com.dratarex.recorder.core.audio.AudioPlayer::isPlaying, 20000));
        // Moving the clock 4 s forward passes the 3 s duration, so completion fires and the action
        // button is no longer selected.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertFalse(action.isSelected());
    }

    @Test
    public void anOnlineTopicShowsItsIntroCommentsAndBuyers() throws Exception {
        final Activity lectures = openLectures("13800000002", "abc888");
        assertTrue(AppRunner.waitFor(() -> shows(lectures, "高血压的日常管理"), 20000));
        // Tapping the online topic's row opens LectureDetail2Activity, whose intro text is loaded
        // from the server.
        assertTrue(clickRow(lectures.getWindow().getDecorView(), "高血压的日常管理"));
        final Activity detail = AppRunner.follow(lectures);
        assertTrue(detail instanceof LectureDetail2Activity);
        assertTrue(AppRunner.waitFor(() -> shows(detail, "如何在家测量和记录血压"), 20000));

        // The comments tab loads the topic's comments from the server.
        click(detail.findViewById(R.id.comments));
        assertTrue(AppRunner.waitFor(() -> shows(detail, "每天测几次血压合适？") && shows(detail, "讲得很清楚，谢谢医生"), 20000));
        // The buyers tab shows the buyers' names masked and the topic's total taken from the first
        // page.
        click(detail.findViewById(R.id.area_yundou));
        // buyers' names are masked; the first page carries the topic's total
        assertTrue(AppRunner.waitFor(() -> shows(detail, "钱***") && shows(detail, "赵***") && shows(detail, "(20.00)"), 20000));
    }

    @Test
    @Config(qualifiers = "w360dp-h1200dp")
    public void aFileLectureIsSavedAsADraft() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // The PDF is written at the root of external storage, which is where the file chooser is
        // expected to find it.
        java.io.File pdf = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "降压药说明.pdf");
        pdf.getParentFile().mkdirs();
        // 150000 bytes from seed 3 are kept in data, so the uploaded file can be compared with
        // them later.
        byte[] data = new byte[150000];
        new java.util.Random(3).nextBytes(data);
        java.nio.file.Files.write(pdf.toPath(), data);
        java.io.File cover = deviceFile("cover2.jpg", 2000);

        final Activity lectures = openLectures("13800000002", "abc888");
        assertTrue(AppRunner.waitFor(() -> shows(lectures, "高血压的日常管理"), 20000));
        click(lectures.findViewById(R.id.add_lecture));
        click(shown(com.dratarex.app.dialog.AddChoiceDialog.class).findViewById(R.id.btn_add_file));
        final Activity add = AppRunner.follow(lectures);
        assertTrue(add instanceof com.dratarex.app.modules.personal.file.LectureFileAddActivity);

        click(add.findViewById(R.id.ll_record_file).findViewById(R.id.btn_choice));
        final Activity choice = AppRunner.follow(add);
        // Unlike the audio list, the file list shows the name with its .pdf extension.
        assertTrue(AppRunner.waitFor(() -> shows(choice, "降压药说明.pdf"), 20000));
        click(choice.findViewById(R.id.listview_file).findViewById(R.id.btn_select));
        returnResult(add, choice);

        ((EditText) add.findViewById(R.id.file_title)).setText("降压药说明书");
        // Saving checks the intro before the cover, and the cover last.
        click(add.findViewById(R.id.btn_save));
        assertEquals("请输入图文简介", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.file_intro)).setText("常用降压药一览");
        click(add.findViewById(R.id.btn_save));
        assertEquals("上传封面图片", ShadowToast.getTextOfLatestToast());
        click(add.findViewById(R.id.logo).findViewById(R.id.iv_selectorview_list_image_add));
        // As in the audio test, item 1 starts an image pick, which is answered with the cover
        // file.
        org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = org.robolectric.Shadows.shadowOf(add).getNextStartedActivityForResult();
        org.robolectric.Shadows.shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(cover)));

        click(add.findViewById(R.id.btn_save));
        assertTrue(AppRunner.waitFor(add::isFinishing, 30000));
        // The add screen finishes, and its result is passed back to the lecture screen that
        // started it for one.
        returnResult(lectures, add);
        click(lectures.findViewById(R.id.caogao));
        // The drafts tab now shows the new file topic next to the draft that was already there.
        assertTrue(AppRunner.waitFor(() -> shows(lectures, "降压药说明书") && shows(lectures, "低盐饮食草稿"), 20000));
        synchronized (server) {
            JsonObject topic = server.store().find("lectureTopics", "Title", "降压药说明书");
            // A saved draft has State 0 and Type 2 (file); its URL keeps the .pdf extension, and
            // the stored bytes equal the written data.
            assertEquals(0, topic.get("State").getAsInt());
            assertEquals(2, topic.get("Type").getAsInt());
            String url = topic.get("Url").getAsString();
            assertTrue(url.endsWith(".pdf"));
            assertTrue(java.util.Arrays.equals(data, server.store().files.get(url.substring(url.lastIndexOf('/') + 1)).data));
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h1200dp")
    public void aFileTopicsPdfIsDownloadedAndShown() throws Exception {
        // A minimal PDF with an empty page tree; ISO-8859-1 turns each character into exactly one
        // byte, so pdf.length is the file's byte count.
        byte[] pdf = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[]/Count 0>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n"
                .getBytes("ISO-8859-1");
        synchronized (server) {
            // The file is stored and topic 12's Url is pointed at it before the app logs in, under
            // the server's lock, so the app loads the changed URL.
            server.store().files.put("dose-guide.pdf", new stubserver.Store.StoredFile("application/pdf", pdf));
            server.store().find("lectureTopics", "TopicId", 12).addProperty("Url", server.fileUrl("dose-guide.pdf"));
        }
        final Activity lectures = openLectures("13800000002", "abc888");
        assertTrue(AppRunner.waitFor(() -> shows(lectures, "高血压的日常管理"), 20000));
        click(lectures.findViewById(R.id.daishen));
        // Topic 12 is listed under the under-review tab, and its row opens
        // LectureFileDetailActivity.
        assertTrue(AppRunner.waitFor(() -> shows(lectures, "降压药怎么吃"), 20000));
        assertTrue(clickRow(lectures.getWindow().getDecorView(), "降压药怎么吃"));
        final Activity detail = AppRunner.follow(lectures);
        assertTrue(detail instanceof com.dratarex.app.modules.personal.file.LectureFileDetailActivity);
        assertTrue(AppRunner.waitFor(() -> shows(detail, "常用降压药的服用方法"), 20000));

        click(detail.findViewById(R.id.ll_fileview_area));
        final Activity view = AppRunner.follow(detail);
        assertTrue(view instanceof com.dratarex.app.modules.personal.file.PDFViewActivity);
        // The download is expected in the lecture file directory, named after the last segment of
        // the URL.
        final java.io.File local = new java.io.File(com.dratarex.app.util.AppUtil.getLectureFileDir(), "dose-guide.pdf");
        // The test waits for the full length before it reads the file, so it never compares a file
        // that is still partly written.
        assertTrue(AppRunner.waitFor(() -> local.exists() && local.length() == pdf.length, 20000));
        assertTrue(java.util.Arrays.equals(pdf, java.nio.file.Files.readAllBytes(local.toPath())));
    }

    @Test
    @Config(qualifiers = "w360dp-h1200dp")
    public void aFreeVideoLectureIsSubmittedFromTheDevicesVideos() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        java.io.File mp4 = deviceFile("血压测量演示.mp4", 230000);
        MediaStoreProvider.video.clear();
        // The video row gives 95000 ms and the file's real size.
        MediaStoreProvider.video.add(new Object[]{2L, "血压测量演示.mp4", mp4.getPath(), 95000, 230000L});
        org.robolectric.Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        java.io.File cover = deviceFile("cover3.jpg", 2000);

        final Activity lectures = openLectures("13800000002", "abc888");
        assertTrue(AppRunner.waitFor(() -> shows(lectures, "高血压的日常管理"), 20000));
        click(lectures.findViewById(R.id.add_lecture));
        click(shown(com.dratarex.app.dialog.AddChoiceDialog.class).findViewById(R.id.btn_add_video));
        final Activity add = AppRunner.follow(lectures);
        assertTrue(add instanceof com.dratarex.app.modules.personal.video.LectureVideoAddActivity);

        click(add.findViewById(R.id.ll_record_video).findViewById(R.id.btn_choicevideo));
        final Activity choice = AppRunner.follow(add);
        click(choice.findViewById(R.id.tv_video_localfile));
        // Exactly one row means the local-video tab listed the single video row from
        // MediaStoreProvider.
        assertTrue(AppRunner.waitFor(() -> ((ListView) choice.findViewById(R.id.listview_video)).getChildCount() == 1, 20000));
        click(choice.findViewById(R.id.listview_video).findViewById(R.id.btn_select));
        returnResult(add, choice);

        // the chosen video plays in MediaViewActivity; left while it loads, it starts once the screen is back
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(mp4.getPath()),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(95000, 1000));
        click(add.findViewById(R.id.ll_record_video).findViewById(R.id.btn_previewvideo));
        Activity media = AppRunner.follow(add);
        assertTrue(media instanceof com.dratarex.app.modules.personal.video.MediaViewActivity);
        final com.dratarex.vp.android.view.VPPlayer player = media.findViewById(R.id.av_avplayer);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(media);
        // Two seconds pass the 1 s preparation while the screen is paused, and the player must not
        // start then; it starts only after onResume.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertFalse(player.isPlaying());
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(media);
        assertTrue(AppRunner.waitFor(player::isPlaying, 20000));

        click(add.findViewById(R.id.logo).findViewById(R.id.iv_selectorview_list_image_add));
        org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = org.robolectric.Shadows.shadowOf(add).getNextStartedActivityForResult();
        org.robolectric.Shadows.shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(cover)));
        ((EditText) add.findViewById(R.id.audio_title)).setText("血压测量演示");
        ((EditText) add.findViewById(R.id.audio_intro)).setText("电子血压计操作步骤");
        click(add.findViewById(R.id.submit_btn));
        // With no gold amount and the free box unchecked, submitting fails on the gold amount.
        assertEquals("请输入云豆数量", ShadowToast.getTextOfLatestToast());
        // Checking the free box allows submitting with no amount, and the topic is saved with Gold
        // 0.
        click(add.findViewById(R.id.free_check));
        click(add.findViewById(R.id.submit_btn));
        assertTrue(AppRunner.waitFor(add::isFinishing, 30000));
        returnResult(lectures, add);
        click(lectures.findViewById(R.id.daishen));
        assertTrue(AppRunner.waitFor(() -> shows(lectures, "血压测量演示"), 20000));
        synchronized (server) {
            JsonObject topic = server.store().find("lectureTopics", "Title", "血压测量演示");
            // Type 1 is video, Gold 0 means free, and Timers 95 is the 95000 ms duration in
            // seconds.
            assertEquals(1, topic.get("Type").getAsInt());
            assertEquals(0, topic.get("Gold").getAsInt());
            assertEquals(95, topic.get("Timers").getAsInt());
            String url = topic.get("Url").getAsString();
            assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(mp4.toPath()),
                    server.store().files.get(url.substring(url.lastIndexOf('/') + 1)).data));
        }
    }

    @Test
    public void theVideoChoiceWithoutAnSdCardSaysSoAndKeepsItsTabs() throws Exception {
        // External storage is unmounted, so the chooser shows its no-SD-card toast as it starts.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_UNMOUNTED);
        AppRunner.login("13800000002", "abc888");
        final Activity choice = AppRunner.start(com.dratarex.app.modules.personal.video.VideoChoiceActivity.class, null);
        assertEquals("未找到SD卡", ShadowToast.getTextOfLatestToast());
        click(choice.findViewById(R.id.tv_video_localfile)); // threw from a list adapter that was never made
        // The screen stays open after the tab click.
        assertTrue(!choice.isFinishing());
    }

    @Test
    public void theLecturesLogoIsPickedFromThePhotosAndClippedInACircle() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        java.io.File photo = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getExternalFilesDir(null), "portrait.jpg");
        // The test writes a solid-colour 400 by 300 JPEG as the only photo the album can offer.
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(400, 300, android.graphics.Bitmap.Config.ARGB_8888);
        bmp.eraseColor(android.graphics.Color.rgb(200, 60, 60));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        MediaStoreProvider.images.clear();
        // The image row has a duration of 0 and the real file length as its size.
        MediaStoreProvider.images.add(new Object[]{3L, "portrait.jpg", photo.getPath(), 0, photo.length()});
        org.robolectric.Robolectric.setupContentProvider(MediaStoreProvider.class, "media");

        final Activity lectures = openLectures("13800000001", "123456");
        assertTrue(AppRunner.waitFor(() -> lectures.findViewById(R.id.ll_no_lecture).getVisibility() == View.VISIBLE, 20000));
        click(lectures.findViewById(R.id.open));
        final Activity open = AppRunner.follow(lectures);

        click(open.findViewById(R.id.iv_thumbnail));
        // The album choice opens the photo picker, which lists the image rows from
        // MediaStoreProvider.
        click(shown(com.dratarex.app.dialog.ActorChoiceDialog.class).findViewById(R.id.btn_actor_album));
        final Activity picker = AppRunner.follow(open);
        final android.widget.GridView grid = picker.findViewById(R.id.gv_photopicker);
        assertTrue(AppRunner.waitFor(() -> grid.getAdapter().getCount() == 1, 20000));
        // Picking position 0 finishes the picker at once; its result then makes the open screen
        // start the circle clipper.
        grid.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        returnResult(open, picker);

        final Activity clip = AppRunner.follow(open);
        assertTrue(clip instanceof com.dratarex.app.modules.common.ImageCircleClipActivity);
        shows(clip, ""); // a frame: the clipper places the picture once it is laid out
        click(clip.findViewById(R.id.btn_apply));
        assertTrue(AppRunner.waitFor(clip::isFinishing, 20000));
        // The clipper returns a file path in RETURN_URI_KEY, and decodeFile reads that path.
        String clipped = org.robolectric.Shadows.shadowOf(clip).getResultIntent()
                .getStringExtra(com.dratarex.app.modules.common.ImageCircleClipActivity.RETURN_URI_KEY);
        android.graphics.BitmapFactory.Options size = new android.graphics.BitmapFactory.Options();
        // Only the bounds are decoded, so the check costs no pixel memory.
        size.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(clipped, size);
        // The clipped picture is 200 by 200 even though the photo is 400 by 300.
        assertEquals(200, size.outWidth);
        assertEquals(200, size.outHeight);
        returnResult(open, clip);

        ((EditText) open.findViewById(R.id.et_lecture_theme)).setText("张明说心脏");
        ((EditText) open.findViewById(R.id.et_lecture_signature)).setText("用心守护");
        ((EditText) open.findViewById(R.id.et_lecture_into)).setText("心血管疾病的预防");
        click(open.findViewById(R.id.lecture_class));
        final ListView classes = shown(com.dratarex.app.dialog.ClassPickerDialog.class).findViewById(R.id.listview);
        assertTrue(AppRunner.waitFor(() -> classes.getAdapter().getCount() == 3, 20000));
        // Position 0 is picked here; the class does not matter for the logo check.
        classes.performItemClick(null, 0, 0);
        click(open.findViewById(R.id.btn_open));
        assertTrue(AppRunner.waitFor(open::isFinishing, 20000));
        synchronized (server) {
            // The uploaded logo is looked up by the last segment of the lecture's LogoImage URL,
            // and its bytes must equal the clipped file exactly.
            String logo = server.store().find("lectures", "DoctId", 1).get("LogoImage").getAsString();
            byte[] sent = server.store().files.get(logo.substring(logo.lastIndexOf('/') + 1)).data;
            assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(new java.io.File(clipped).toPath()), sent));
        }
    }
}
