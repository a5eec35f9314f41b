/*
 * Lists the lecture classes fetched from the server and returns the tapped item to the listener.
 * The constructor runs after BaseDialog's setup, which builds the view through createContentView,
 * initData and initViews. It then attaches an adapter backed by the classes list and starts the
 * request. The success callback refills that same list and notifies the adapter. A tap on a row
 * reports that row's item and closes the dialog. A progress indicator covers the request and is
 * hidden on both success and error.
 */
package com.dratarex.app.dialog;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratarex.app.adapter.BaseListAdapter;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.base.BaseDialog;
import com.dratarex.app.model.LectureMenuItem;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.yunyidoctor.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 讲堂类型选择：从服务器取全部讲堂类型，点选一项交给监听并关闭。
 */
public class ClassPickerDialog extends BaseDialog {

    /**
     * The constructor reads this field without ever assigning it, so it is set by initViews during
     * super(context). It has no initializer; a Java field initializer runs after super() returns
     * and would overwrite the view found there with null.
     */
    private ListView listView;
    /** 适配器持有这个列表，加载结果清空后原地填充 */
    private List<LectureMenuItem> classes = new ArrayList<LectureMenuItem>();
    private ClassAdapter classAdapter;
    private ClassPickerListener pickerListener;

    /**
     * When initList runs, super(context) has returned and the classes initializer has run.
     * listView therefore has to come from the base constructor and classes from the field
     * initializer.
     */
    public ClassPickerDialog(Context context, ClassPickerListener listener) {
        super(context);
        this.pickerListener = listener;
        initList();
    }

    private void initList() {
        classAdapter = new ClassAdapter(context, classes);
        // The adapter is built with the classes object itself, so the later clear, addAll and
        // notifyDataSetChanged are enough to refresh the list.
        listView.setAdapter(classAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes classes directly, which works because the adapter shows
                // the same list in the same order. A null entry is ignored, and the dialog stays
                // open.
                LectureMenuItem item = classes.get(position);
                if (item != null) {
                    if (pickerListener != null) {
                        pickerListener.onChoice(item);
                    }
                    dismiss();
                }
            }
        });
        // Starts after the adapter is attached, so the list shows empty until the response
        // arrives.
        loadClasses();
    }

    private void loadClasses() {
        showProgress();
        HttpApi.getAllLectureClasses(new UploadCallback<String>() {
            @Override
            public void onSuccess(String result) {
                hideProgress();
                List<LectureMenuItem> items = ResponseParser.parseLectureMenuItemList(result);
                // A null parse result keeps whatever is already listed. An empty list clears the
                // rows.
                if (items != null) {
                    classes.clear();
                    classes.addAll(items);
                    classAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String errorMsg) {
                hideProgress();
                // String.valueOf turns a null message into the text "null", so the log call always
                // receives a non-null string.
                Log.e("ClassPickerDialog", String.valueOf(errorMsg));
            }
        });
    }

    @Override
    public View createContentView() {
        // Reuses this layout because it contains R.id.listview and R.id.dialogCaption, the two ids
        // that initViews looks up.
        return LayoutInflater.from(context).inflate(R.layout.dialog_selectdoctrank, null);
    }

    @Override
    public void initData() {
        // Sets the dialog width to 0.9 of the reference width kept by BaseDialog.
        setWidthRatio(0.9);
        setHeightRatio(0);
    }

    @Override
    public void initViews() {
        listView = (ListView) contentView.findViewById(R.id.listview);
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        ((TextView) contentView.findViewById(R.id.dialogCaption)).setText(R.string.class_caption);
    }

    public interface ClassPickerListener {
        void onChoice(LectureMenuItem data);
    }

    private class ClassAdapter extends BaseListAdapter<LectureMenuItem> {

        public ClassAdapter(Context context, List<LectureMenuItem> list) {
            super(context, list);
        }

        @Override
        public View getConvertView(int position, View convertView, ViewGroup parent) {
            ClassViewHolder holder;
            if (convertView == null) {
                holder = new ClassViewHolder();
                // Only newly inflated rows get a holder. xUtils fills its nameText field from the
                // @ViewInject id, and the holder is stored as the view's tag so recycled rows skip
                // the lookup.
                convertView = adapterInflater.inflate(R.layout.listview_dialog_selecthospital, null);
                x.view().inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ClassViewHolder) convertView.getTag();
            }
            // adapterList is the classes list given to the constructor, so this shows the class
            // name of the same item that the click handler reports.
            holder.nameText.setText(adapterList.get(position).getClassName());
            return convertView;
        }

        class ClassViewHolder {
            @ViewInject(R.id.tv_name)
            TextView nameText;
        }
    }
}
