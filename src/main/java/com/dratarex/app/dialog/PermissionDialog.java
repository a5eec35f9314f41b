/*
 * Shows a non-cancelable dialog that lists the permissions about to be requested, each as an icon
 * and a description in a horizontal list. The caller's list is copied into the dialog's own list,
 * which the adapter renders and the positive button hands back. Both buttons close the dialog
 * before the listener runs. show() centers the window at full screen width.
 */
package com.dratarex.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratarex.app.adapter.BaseListAdapter;
import com.dratarex.app.permission.PermissionHelper;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.horizontallistview.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PermissionDialog extends Dialog {

    private Button positiveButton,negativeButton;
    private HorizontalListView permissionList;
    /**
     * This is the dialog's own list; the constructor copies the caller's items into it, so later
     * changes to the caller's list do not reach the adapter.
     */
    private List<PermissionHelper> selectedPermissions = new ArrayList<>();

    private PermissionAdapter adapter;
    public PermissionDialog(Context context, List<PermissionHelper> selectedPermissions, final PermissionListener listener) {
        super(context, R.style.dialogNoTitle);
        super.setContentView(R.layout.dialog_mustbe_permissiondialog);
        // Back and outside taps do nothing, so the dialog closes only through one of its two
        // buttons.
        setCancelable(false);

        positiveButton = (Button) findViewById(R.id.btnPositive);
        negativeButton = (Button) findViewById(R.id.btnNegateve);
        permissionList = (HorizontalListView) findViewById(R.id.listview_permission);

        // A null argument leaves the list empty rather than failing.
        if(selectedPermissions != null){
            this.selectedPermissions.addAll(selectedPermissions);
        }

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionDialog.this.dismiss();
                if (listener != null) {
                    // The listener receives the dialog's copied list, not the list passed to the
                    // constructor.
                    listener.onPositive(PermissionDialog.this.selectedPermissions);
                }

            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionDialog.this.dismiss();

                if (listener != null) {
                    listener.onNegative();
                }
            }
        });

        adapter = new PermissionAdapter(context,this.selectedPermissions);
        permissionList.setAdapter(adapter);
        // Redraws the rows once the copied items are in place.
        adapter.notifyDataSetChanged();

    }

    private class PermissionAdapter extends BaseListAdapter<PermissionHelper>{

        public PermissionAdapter(Context context, List<PermissionHelper> list) {
            super(context, list);
        }

        @Override
        public View getConvertView(int i, View view, ViewGroup viewGroup) {
            PermissionViewHolder holder = null;
            View convertView = view;
            // View-holder pattern: a row is inflated and its fields injected only when no recycled
            // view is supplied.
            if(view == null){
                holder = new PermissionViewHolder();
                convertView = adapterInflater.inflate(R.layout.listview_mustbe,null);
                x.view().inject(holder,convertView);
                convertView.setTag(holder);
            }else{
                holder = (PermissionViewHolder) view.getTag();
            }

            // The icon is set as the background resource, and the label shows each
            // PermissionHelper's description.
            holder.icon.setBackgroundResource(adapterList.get(i).getIconResId());
            holder.label.setText(adapterList.get(i).getDescription());
            return convertView;
        }

        private class PermissionViewHolder {
            @ViewInject(R.id.iv_mus_icon)
            private ImageView icon;
            @ViewInject(R.id.tv_mus_text)
            private TextView label;
        }
    }

    @Override
    public void show() {
        Window window = getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
        Display mDisplay = window.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        lp.width = (int) (mDisplay.getWidth() * 1);
        // The height is clamped to 90% of the screen width, e.g. 972 on a 1080-wide screen.
        if (lp.height > mDisplay.getWidth() * 0.9) {
            lp.height = (int) (mDisplay.getWidth() * 0.9);
        }
        window.setAttributes(lp);
        super.show();
    }


    public interface PermissionListener {
        public void onPositive(List<PermissionHelper> selectedPermissionList);

        public void onNegative();
    }

}
