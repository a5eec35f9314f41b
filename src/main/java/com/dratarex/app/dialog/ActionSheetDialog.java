/*
 * Shows a bottom sheet whose rows come from a string-array resource, one tappable row per entry,
 * plus a cancel button. initViews inflates one TextView per entry into the items container. Each
 * row's click handler captures its own text and index, closes the dialog and then reports both to
 * the listener. show() anchors the window to the bottom at full screen width before displaying it.
 */
package com.dratarex.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.yunyidoctor.R;

/**
 * 随访内容类型选择：每一行是一种内容类型，位置即类型
 * （0-3 提醒，4 宣教，5 量表，6 随访问卷，7 预约）。点选后把文字和位置交给监听。
 */
public class ActionSheetDialog extends Dialog {

    public Context context;
    private OnActionItemListener listener;

    public ActionSheetDialog(Context context, OnActionItemListener listener) {
        super(context, R.style.dialogNoTitle);
        this.context = context;
        this.listener = listener;
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_actionsheet, null);
        LinearLayout itemsLayout = (LinearLayout) view.findViewById(R.id.ll_actionsheet_items);
        // The number of rows always equals this array's length, so adding or reordering entries
        // changes which position each type reports. An empty array leaves only the cancel button.
        String[] items = context.getResources().getStringArray(R.array.flup_content_types);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < items.length; i++) {
            // Copied into finals so that the anonymous listener captures this iteration's values.
            // For example, the fifth row always reports position 4 and its own text.
            final int position = i;
            final String text = items[i];
            // Passing itemsLayout as the parent gives the row LinearLayout layout params. With
            // attachToRoot set to false, inflate returns the TextView itself; with true it would
            // return itemsLayout, and the cast would fail.
            TextView itemView = (TextView) inflater.inflate(R.layout.listview_actionsheet_item, itemsLayout, false);
            itemView.setText(text);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the dialog before notifying the listener. A null listener means a tap
                    // only closes the sheet.
                    dismiss();
                    if (listener != null) {
                        listener.onClickItem(text, position);
                    }
                }
            });
            itemsLayout.addView(itemView);
        }
        ((Button) view.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        super.setContentView(view);
    }

    @Override
    public void show() {
        Window window = getWindow();
        window.setWindowAnimations(R.style.baseDialogWindowAnim);
        Display d = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        // Same placement as the other bottom sheets: gravity is set to bottom and the width to the
        // display width, both before super.show().
        window.setGravity(Gravity.BOTTOM);
        p.width = d.getWidth();
        window.setAttributes(p);
        super.show();
    }

    public interface OnActionItemListener {
        void onClickItem(String text, int position);
    }
}
