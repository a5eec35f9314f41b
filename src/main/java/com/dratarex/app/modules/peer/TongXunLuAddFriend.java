/*
 * Finds which phone numbers in the device address book belong to registered users, and lists those
 * users sorted by first letter with a side bar for jumping to a letter. Below API 23 initViews
 * starts loading directly; otherwise it starts after the permission result for request code 18.
 * loadContacts sends the numbers to fetchContacts, whose success callback fills the shared
 * contacts list, sorts it, rebuilds letterPositions through indexLetters and refreshes the
 * adapter. Touching a side-bar letter scrolls to that letter and shows it in a floating hint,
 * which a handler hides 1.5 seconds later. The add action opens a group picker and sends a friend
 * request, and tapping a row opens that user's detail page.
 */
package com.dratarex.app.modules.peer;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratarex.app.adapter.AddContactAdapter;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.components.SideBar;
import com.dratarex.app.dialog.SysGroupDialog;
import com.dratarex.app.messaging2.ImManager;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.Contact;
import com.dratarex.app.model.GroupSendMessage;
import com.dratarex.app.model.PhoneContact;
import com.dratarex.app.modules.common.sort.ContactReader;
import com.dratarex.app.modules.common.sort.ObjectSorter;
import com.dratarex.app.modules.common.sort.PinyinHelper;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.util.permission.annotation.PermissionRequest;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.listener.IMErrorListener;
import com.dratarex.listener.MessageStatusListener;
import com.dratarex.model.EventMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_tongxunlu_add_friend)
@PermissionRequest(value = Manifest.permission.READ_CONTACTS)
public class TongXunLuAddFriend extends BaseActivity implements MessageStatusListener, AddContactAdapter.OnContactAddListener {

    @ViewInject(R.id.tv_caption)
    private TextView tvCaption;
    @ViewInject(R.id.lvContact)
    private ListView lvContact;
    private AddContactAdapter adapter;
    @ViewInject(R.id.sideBar)
    private SideBar sideBar;
    /**
     * The adapter holds this same list object (see initViews), so rows added here show up after
     * notifyDataSetChanged.
     */
    private List<PhoneContact> contacts = new ArrayList<>();
    private TextView positionHint;
    private HidePositionTask hideHintTask;
    private Handler handler;
    /**
     * Maps a first letter to the index of the first contact with that letter in the sorted list.
     * indexLetters fills it and the side bar listener reads it.
     */
    private HashMap<String, Integer> letterPositions;
    /**
     * Holds the last position found for a side-bar letter and keeps it when a later letter has no
     * match.
     */
    private int selectedPosition;

    /**
     * 读取通讯录号码并查询对应用户
     */
    private void loadContacts() {

        // If the address book yields no numbers, no request is sent and the list stays empty.
        List<String> phones = ContactReader.getInstance().loadPhoneNumbers(this);
        if (phones.size() > 0) {
            // Wraps the numbers, with user type 1, as the body of the server lookup.
            Contact contact = new Contact();
            contact.setUserType(1);
            contact.setPhoneNoList(phones);
            fetchContacts(contact);
            Log.e("TAG", contact.toString());
        }
    }

    /**
     * 添加字母提示浮层
     */
    private void addPositionHint() {

        WindowManager windowManager;
        WindowManager.LayoutParams layoutParams;
        LayoutInflater inflater = LayoutInflater.from(this);

        // Inflated without a parent because the window manager, not a view group, hosts this view.
        positionHint = (TextView) inflater.inflate(R.layout.phone_list_position, null);
        // Starts hidden; the side-bar listener shows it and HidePositionTask hides it again.
        positionHint.setVisibility(View.INVISIBLE);

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // The not-touchable and not-focusable flags let touches and keys pass through the overlay
        // to the list and side bar underneath.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // Runs on every onResume. onStop removes the view while it is attached.
        windowManager.addView(positionHint, layoutParams);
    }

    /**
     * 添加好友
     */
    private void addFriend(int peerId, int groupId) {

        // 添加好友
        ImManager.getInstance().applyFriend(TongXunLuAddFriend.this,
                AppContext.getUserSession().getSysUserId(),
                peerId,
                groupId,
                new IMErrorListener() {
                    @Override
                    public void onIMError(String errMsg) {

                        // A failed request shows the request-failed toast through onFlagChanged;
                        // the status argument is not read there.
                        onFlagChanged(-1, false);
                    }
                });
    }

    private void fetchContacts(Contact contact) {

        // If the request fails, a message is shown and the list keeps its current rows.
        HttpApi.fetchSystemUsersByPhoneNo(contact, new UploadCallback<String>() {

            @Override
            public void onError(String err) {
                Log.e("TAG", "contact lookup failed: " + err);
                showToast("获取联系人失败");
            }

            @Override
            public void onSuccess(String response) {

                List<PhoneContact> liData = ResponseParser.parsePhoneContacts(response);
                Log.e("TAG", response);
                if (liData != null) {
                    for (int i = 0; i < liData.size(); i++) {
                        PhoneContact contact = liData.get(i);
                        // The first letter is computed for every returned contact, including those
                        // then dropped for having no name.
                        String pingyin = PinyinHelper.getInstance().getFirstLetter(contact.getUserName());
                        contact.setPyFirst(pingyin);
                        // Contacts with an empty user name are skipped, so they are neither shown
                        // nor indexed.
                        if (!TextUtils.isEmpty(contact.getUserName()))
                            contacts.add(contact);
                    }

                    if (!contacts.isEmpty()) {
                        ObjectSorter<PhoneContact> sorter = new ObjectSorter<>();
                        // Ordering by getPyFirst puts equal first letters next to each other,
                        // which indexLetters needs because it records a letter only where it
                        // differs from the row before.
                        sorter.sort(contacts, "getPyFirst", null, false);
                    }

                    indexLetters(contacts);
                    // The adapter reads the contacts field itself, so no new list has to be handed
                    // over.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 记录每个首字母在列表中的首个位置
     */
    private void indexLetters(List<PhoneContact> liData) {

        // Example: first letters A, A, B, C, C give A→0, B→2, C→3; the side bar then scrolls to
        // those indexes.
        for (int i = 0; i < liData.size(); i++) {
            String first = liData.get(i).getPyFirst().substring(0, 1);
            // Row 0 is compared with an empty string, so its letter is always recorded.
            String prev = "";
            if (i - 1 >= 0) {
                PhoneContact prevContact = liData.get(i - 1);
                prev = prevContact.getPyFirst().substring(0, 1);
            }
            if (!prev.equals(first)) {
                // If a letter appears again after other letters, put overwrites it, and the later
                // run's start is kept.
                letterPositions.put(first, i);
            }
        }
    }

    @Override
    public void onPermissionResult(int requestCode, boolean hasPermission) {

        // Only request code 18 starts loading; any denial goes to handlePermissionDenied, which
        // closes the screen when the code is 18.
        if (hasPermission && requestCode == 18) {
            loadContacts();
        }

        if (!hasPermission) {
            handlePermissionDenied(requestCode);
        }
    }

    @Override
    public void onStatusChanged(int status, boolean flag, EventMessage eventMessage) {

    }

    @Override
    public void onTimestampsUpdated(int status, boolean flag, long[] ts) {
    }

    @Override
    public void handlePermissionDenied(int requestCode) {

        super.handlePermissionDenied(requestCode);

        if (requestCode == 18) {

            showToast("无法读取联系人");
            finish();
        }
    }

    /**
     * @param flag true:请求成功
     */
    @Override
    public void onFlagChanged(int status, boolean flag) {

        if (flag) {
            showToast(getResources().getString(R.string.t_friend_requestsuccess));
        } else {
            showToast(getResources().getString(R.string.t_friend_requestfaild));
        }
    }

    @Override
    public MessageStatusListener getEventListener() {
        return this;
    }

    @Override
    public void onAdd(Object obj, int position) {
        // The adapter passes the row object untyped; this screen's adapter is built on
        // PhoneContact rows.
        final PhoneContact contact = (PhoneContact) obj;
        showGroupPicker(contact, position);
    }

    public void showGroupPicker(final PhoneContact contact, int position) {

        SysGroupDialog sysGroupDialog = new SysGroupDialog(this, 1, new SysGroupDialog.OnSysGroupListener() {
            @Override
            public void onResult(GroupSendMessage groupMessage) {
                // The user id is kept as a string, so Integer.valueOf throws NumberFormatException
                // if it is not numeric.
                addFriend(Integer.valueOf(contact.getUserId()), groupMessage.getGroupId());
            }
        });

        sysGroupDialog.setCaption("选择分组").show();
    }

    /**
     * 隐藏字母提示
     */
    public class HidePositionTask implements Runnable {
        @Override
        public void run() {
            positionHint.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // The hint window is added again on each resume because onStop detaches it.
        addPositionHint();
    }

    @Override
    protected void onStop() {
        super.onStop();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The parent check keeps removeView from running on a view that is not attached, which the
        // window manager rejects with an exception.
        if (positionHint != null && positionHint.getParent() != null)
            wm.removeView(positionHint);
    }

    @Override
    public void initViews() {

        tvCaption.setText(getStringExtra("Caption"));
        hideHintTask = new HidePositionTask();
        handler = new Handler();
        letterPositions = new HashMap<>();
        sideBar = (SideBar) findViewById(R.id.sideBar);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {

                // Keys are compared ignoring case, but the lookup below uses s exactly as given.
                Set<String> keys = letterPositions.keySet();
                for (int i = 0; i < keys.size(); i++) {
                    if (s.equalsIgnoreCase((String) (keys.toArray())[i])) {
                        selectedPosition = letterPositions.get(s);
                    }
                }

                // When no contact starts with s, the list does not move, but the hint still shows
                // the letter.
                if (letterPositions.get(s) != null) {
                    lvContact.setSelection(selectedPosition);
                }
                positionHint.setText(s);
                positionHint.setVisibility(View.VISIBLE);
                // Removing the pending hide before posting restarts the timer, so the hint stays
                // up until 1.5 s after the last letter change.
                handler.removeCallbacks(hideHintTask);
                handler.postDelayed(hideHintTask, 1500);
            }
        });

        adapter = new AddContactAdapter(getBaseContext(), contacts);
        lvContact.setAdapter(adapter);
        adapter.setAddListener(this);
        lvContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {

                PhoneContact contact = contacts.get(position);
                if (contact != null) {
                    Intent intent = new Intent(TongXunLuAddFriend.this, DoctorDetailActivity.class);
                    // The doctor id is also a string and is parsed before it is passed to the
                    // detail page.
                    putIntExtra(intent, "DoctId", Integer.valueOf(contact.getUserDoctId()));
                    startActivity(intent);
                }
            }
        });

        // Before API 23 the permission is granted at install, so no permission result arrives and
        // loading starts here.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            loadContacts();
        }
    }
}
