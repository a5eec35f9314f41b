/*
 * Base for fragments whose views are injected with xUtils: onCreateView performs injection, or
 * onViewCreated does if a subclass replaced onCreateView, and then initViews runs. onResume and
 * onHiddenChanged both lead to onShow whenever the page becomes visible. Other helpers write
 * extras into outgoing intents, read extras back from the hosting activity's intent, drive the
 * shared loading dialog in DialogManager, and hide the keyboard or show toasts.
 */
package com.dratarex.app.base;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import lib.session.helper.SessionReset;

import com.dratarex.app.util.Callbacks;
import com.common.util.LibraryInitializer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * 扩展自Fragment的基类
 */
public abstract class BaseFragment extends Fragment {
    public int pageSize = 10;
    public int pageIndex = 0;
    public int itemCount = 0;
    private SessionReset helper;
    /**
     * Set when this class's onCreateView ran, so onViewCreated knows whether injection has already
     * happened.
     */
    private boolean viewInjected = false;

    /**
     * Creates the SessionReset lazily from getContext(), so the fragment must be attached when
     * this runs.
     */
    private void ensureHelper() {
        if (this.helper == null) {
            this.helper = new SessionReset(getContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.viewInjected = true;
        this.ensureHelper();
        // xUtils inflates the fragment's layout and injects its annotated fields in one step.
        return x.view().inject(this, inflater, container);
    }

    /**
     * Stores the name under the key "Caption", with null written as an empty string.
     */
    public void putCaptionExtra(Intent intent, String name) {
        Bundle bundle = new Bundle();
        if (name == null) {
            name = "";
        }
        bundle.putString("Caption", name.toString());
        intent.putExtras(bundle);
    }

    public void putExtra(Intent intent, String key,
                         int value) {
        // Each overload builds a fresh Bundle and merges it into the intent's existing extras, so
        // several calls on one intent accumulate keys.
        Bundle bundle = new Bundle();
        bundle.putInt(key, value);
        intent.putExtras(bundle);
    }

    public void putExtra(Intent intent, String key,
                         Serializable value) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(key, value);
        intent.putExtras(bundle);
    }

    public void putExtra(Intent intent, String key,
                         String value) {
        Bundle bundle = new Bundle();
        if (value == null) {
            value = "";
        }
        bundle.putString(key, value.toString());
        intent.putExtras(bundle);
    }

    public void putExtra(Intent intent, String key,
                         List<? extends Serializable> value) {
        Bundle bundle = new Bundle();
        // The list is cast to an ArrayList of Parcelable, so its runtime class and its elements
        // must match that type.
        bundle.putParcelableArrayList(key, (ArrayList<? extends Parcelable>) value);
        intent.putExtras(bundle);
    }

    public void putExtra(Intent intent, String key,
                         boolean value) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(key, value);
        intent.putExtras(bundle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This happens only when a subclass overrode onCreateView without calling this one;
        // injection then runs against the view that already exists.
        if (!this.viewInjected) {
            x.view().inject(this, this.getView());
        }
        initViews();
    }


    public void runDelayed(final Callbacks.Trigger callback) {
        // The Handler binds to the calling thread's Looper, so call this on the main thread; after
        // 1000 ms it closes the loading dialog and then runs the callback if one was given.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                DialogManager.getInstance().dismiss();
                if (callback != null) {
                    callback.handler();
                }
            }
        }, 1000);
    }

    public boolean getBooleanExtra(String key, boolean defaultValue) {
        // Reads from the hosting activity's intent, not the fragment's arguments.
        Intent intent = this.getActivity().getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.containsKey(key)) {
            return bundle.getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    public SessionReset getHelper() {
        this.ensureHelper();
        return this.helper;
    }

    public void dismissLoadingDelayed() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                DialogManager.getInstance().dismiss();
            }
        }, 1000);
    }

    public abstract void initViews();

    /**
     * 页面显示时调用：首次显示、回到前台，以及tab切换（hide/show）后重新显示时。子类在这里刷新数据。
     */
    public void onShow() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Together with onHiddenChanged this covers both ways a page becomes visible: a tab that
        // resumes while hidden does not fire onShow, and un-hiding it does.
        if (!this.isHidden()) {
            this.onShow();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            this.onShow();
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            View view = this.getActivity().getCurrentFocus();
            // The keyboard is hidden only when the focused view is an EditText that is attached to
            // a window.
            if (view != null && view instanceof EditText) {
                IBinder binder = view.getWindowToken();
                if (binder != null) {
                    imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    public void showLoading(String msg) {
        // Points the shared manager at this activity first, which replaces any loading dialog
        // already showing.
        DialogManager.getInstance().setContext(this.getActivity()).showMessage(msg);
    }

    public void setStatusBarPadding(View view) {
        // From API 19, the top padding becomes the status bar height and the other three sides are
        // reset to 0; older versions leave the view untouched.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = LibraryInitializer.getStatusBarHeight(this.getActivity());
            view.setPadding(0, statusBarHeight, 0, 0);
        }
    }

    public void showToast(String text) {
        Toast.makeText(this.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public Integer getIntegerExtra(String key) {
        final Intent intent = this.getActivity().getIntent();
        final Bundle bundle = intent.getExtras();
        // A missing key returns 0, the same as a stored 0.
        if (bundle != null && bundle.containsKey(key)) {
            return bundle.getInt(key);
        } else {
            return 0;
        }
    }

    public String getStringExtra(String key) {
        Intent intent = this.getActivity().getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.containsKey(key)) {
            // Values are trimmed, so "  abc " becomes "abc"; a missing key yields an empty string.
            String value = bundle.getString(key).toString().trim();
            return (TextUtils.isEmpty(value)) ? "" : value;
        }
        return "";
    }
}
