/*
 * Lists PatientSendMessage records as rows with status, category, send time and content, plus a
 * form button and a send button. The label, enabled state and status color of these depend on the
 * record. Both buttons report through an OnSendActionListener with the row index and record. Rows
 * are reused through an xUtils-injected ViewHolder kept in the view's tag.
 */
package com.dratarex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dratarex.app.model.PatientSendMessage;
import com.dratarex.app.yunyidoctor.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SendRecordAdapter extends BaseListAdapter<PatientSendMessage> {
    private OnSendActionListener<PatientSendMessage> listener;
    public interface OnSendActionListener<T> {
        public void onSend(int position, T obj);
        public void onForm(int position, T obj);
    }

    public SendRecordAdapter(Context context, List<PatientSendMessage> list, OnSendActionListener<PatientSendMessage> listener) {
        super(context, list);
        this.listener = listener;
    }

    @Override
    public View getConvertView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (view == null) {
            view = adapterInflater.inflate(R.layout.listview_followup_planresult, null);
            viewHolder = new ViewHolder();
            x.view().inject(viewHolder, view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.sendState.setText(adapterList.get(position).getSendStatus());
        viewHolder.sendType.setText(adapterList.get(position).getCategory());
        viewHolder.sendDate.setText(adapterList.get(position).getSendTime());
        viewHolder.sendContent.setText(adapterList.get(position).getSendContent());

        boolean hasForm = adapterList.get(position).isContainForm();
        boolean submitForm = adapterList.get(position).isSubmitForm();
        // The form button has three states. A submitted form gives an enabled "查看表单" button that
        // reports through onForm. An unsubmitted form shows "表单(未提交)" and a record without a form
        // shows "表单(无)", both disabled.
        if (hasForm) {
            if (submitForm) {
                viewHolder.formButton.setEnabled(true);
                viewHolder.formButton.setText("查看表单");
                viewHolder.formButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onForm(position, adapterList.get(position));
                        }
                    }
                });
            } else {
                // Disabling matters on reused rows: a click listener set during an earlier binding
                // stays attached, and a disabled button does not deliver clicks.
                viewHolder.formButton.setEnabled(false);
                viewHolder.formButton.setText("表单(未提交)");
            }
        } else {
            viewHolder.formButton.setEnabled(false);
            viewHolder.formButton.setText("表单(无)");
        }

        // The status text is compared with four string resources, and each match sets the send
        // button label and the status text color. For example, the waiting status gives "发送" and
        // orange, while the failed status gives "重新发送" and red. The status must be non-null for
        // equals to be called on it.
        String status = adapterList.get(position).getSendStatus();
        if (status.equals(adapterContext.getResources().getString(R.string.sms_sendstate_sended))) {
            viewHolder.sendButton.setText("重新发送");
            viewHolder.sendButton.setEnabled(true);
            viewHolder.sendState.setTextColor(adapterContext.getResources().getColor(R.color.green));
        }

        if (status.equals(adapterContext.getResources().getString(R.string.sms_sendstate_wating))) {
            viewHolder.sendButton.setText("发送");
            viewHolder.sendButton.setEnabled(true);
            viewHolder.sendState.setTextColor(adapterContext.getResources().getColor(R.color.orange));
        }

        if (status.equals(adapterContext.getResources().getString(R.string.sms_sendstate_failed))) {
            viewHolder.sendButton.setText("重新发送");
            viewHolder.sendButton.setEnabled(true);
            viewHolder.sendState.setTextColor(adapterContext.getResources().getColor(R.color.red));
        }

        if (status.equals(adapterContext.getResources().getString(R.string.sms_sendstate_cancle))) {
            viewHolder.sendButton.setText("重新发送");
            viewHolder.sendButton.setEnabled(true);
            viewHolder.sendState.setTextColor(adapterContext.getResources().getColor(R.color.gray));
        }

        // The send listener is attached whatever the status, and it looks up the record at click
        // time by the index captured at bind.
        viewHolder.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSend(position, adapterList.get(position));
                }
            }
        });
        return view;
    }

    private class ViewHolder {
        @ViewInject(R.id.tv_state)
        private TextView sendState;

        @ViewInject(R.id.tv_date)
        private TextView sendDate;

        @ViewInject(R.id.tv_type)
        private TextView sendType;

        @ViewInject(R.id.tv_content)
        private TextView sendContent;

        @ViewInject(R.id.ll_form)
        private Button formButton;

        @ViewInject(R.id.ll_send)
        private Button sendButton;
    }
}
