/*
 * Shows a list of doctor ranks fetched from the dictionary endpoint under the DOCT_LEVEL key and
 * reports the row the user taps. The listener constructor attaches the adapter and click handler
 * through initList, which then starts loadDoctorRanks. Its async callback refills doctRanks and
 * notifies the adapter. A tap passes the chosen DoctorRank to OnDoctRankListener and closes the
 * dialog, and dismiss first hides any soft keyboard held by a focused EditText.
 */
package com.dratarex.app.dialog;

import android.content.Context;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dratarex.app.adapter.BaseListAdapter;
import com.dratarex.app.base.BaseDialog;
import com.dratarex.app.model.DoctorRank;
import com.dratarex.app.modules.common.sort.ObjectSorter;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @Title: DoctRankDialog.java
 * @Description: 医生职称
 */
public class DoctRankDialog extends BaseDialog {

    private ListView listView;
    /**
     * Handed to the adapter in initList and read directly by the click handler; loadDoctorRanks
     * refills it in place instead of replacing it.
     */
    private List<DoctorRank> doctRanks = new ArrayList<DoctorRank>();

    private DoctRankAdapter rankAdapter;
    private OnDoctRankListener selectListener;

    public DoctRankDialog(Context context) {
        super(context);
    }

    /**
     * Only this constructor builds the list and starts loading; the single-argument one leaves the
     * dialog without an adapter. initList dereferences listView, which only initViews assigns, so
     * it relies on initViews having run inside super(context).
     */
    public DoctRankDialog(Context context, OnDoctRankListener listener) {
        this(context);
        selectListener = listener;
        initList();
    }

    private void loadDoctorRanks() {
        HttpApi.fetchDictItems("DOCT_LEVEL", new UploadCallback<String>() {

            @Override
            public void onSuccess(String result) {

                // A null parse result leaves the current rows untouched, while a non-null one,
                // even an empty one, replaces them.
                List<DoctorRank> doctRanks_ = ResponseParser.parseDoctorRanks(result);

                if (doctRanks_ != null) {

                    // Orders the parsed ranks through ObjectSorter by each item's getId accessor
                    // before they replace the displayed rows.
                    new ObjectSorter<DoctorRank>().sort(doctRanks_, "getId", null, true);

                    doctRanks.clear();
                    doctRanks.addAll(doctRanks_);
                    rankAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String errorMsg) {
                // Failures are only logged, and the dialog keeps whatever rows it had, which is
                // none on the first load.
                Log.e("LodHospErro",errorMsg);
            }
        });
    }

    private void initList() {

        rankAdapter = new DoctRankAdapter(context, doctRanks);
        listView.setAdapter(rankAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up doctRanks by the clicked position; a null entry neither notifies the
                // listener nor closes the dialog.
                DoctorRank rank = doctRanks.get(position);

                if (rank != null) {

                    if (selectListener != null) {
                        selectListener.onResult(rank);
                    }
                    dismiss();
                }
            }
        });

        // Runs last, after rankAdapter is assigned, so the async callback finds the adapter set
        // when it calls notifyDataSetChanged.
        loadDoctorRanks();
    }

    /**
     * Hides the soft keyboard only when the focused view is an EditText that still has a window
     * token; any other focus leaves the input method as it is.
     */
    private void hideKeyboard() {

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm.isActive()) {

            View view = getCurrentFocus();

            if (view != null) {

                if (view instanceof EditText) {

                    IBinder binder = view.getWindowToken();

                    if (binder != null) {

                        imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        }
    }

    @Override
    public View createContentView() {

        getLayoutInflater();

        return LayoutInflater.from(context).inflate(R.layout.dialog_selectdoctrank, null);
    }

    @Override
    public void initData() {

        setWidthRatio(0.9);
        setHeightRatio(0.8);
    }


    @Override
    public void initViews() {
        listView = (ListView) contentView.findViewById(R.id.listview);
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
    }

    @Override
    public void dismiss() {

        // Runs before super.dismiss() so the focused view and its window token can still be
        // reached.
        hideKeyboard();

        super.dismiss();
    }

    public interface OnDoctRankListener {

        public void onResult(DoctorRank doctRank);

    }

    private class DoctRankAdapter extends BaseListAdapter<DoctorRank> {

        public DoctRankAdapter(Context context, List<DoctorRank> list) {
            super(context, list);
        }

        /**
         * Inflates a row and binds the holder's fields through xUtils injection only for a new
         * row; recycled rows reuse the holder stored in their tag. The row layout is the same one
         * the hospital pickers use.
         */
        @Override
        public View getConvertView(int position, View convertView, ViewGroup parent) {

            DoctRankViewHolder holder = null;
            View itemView = null;

            if (convertView == null) {

                holder = new DoctRankViewHolder();
                itemView = adapterInflater.inflate(R.layout.listview_dialog_selecthospital, null);
                x.view().inject(holder, itemView);
                itemView.setTag(holder);

            } else {
                holder = (DoctRankViewHolder) convertView.getTag();
                itemView = convertView;
            }

            holder.nameText.setText(adapterList.get(position).getDoctRank());

            return itemView;
        }

        class DoctRankViewHolder {

            @ViewInject(R.id.tv_name)
            TextView nameText;

        }
    }
}
