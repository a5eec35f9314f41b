/*
 * Hub screen with four entries (referral apply, referral receive, consultation apply and
 * consultation reply), each opening its own screen. It also shows badges with the number of
 * ongoing referrals and consultations. The counts are reloaded every time the screen resumes and
 * whenever the session callback reports an onApplyConsultation event.
 */
package com.dratarex.app.modules.personal.zhuanzhen_huizhen;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.ChatMessage;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.listener.ResultCallback;
import com.dratarex.model.EventMessage;
import com.dratarex.model.MessageType;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_zhuanzhen_huizhen)
public class ZhuanzhenAndHuizhenActivity extends BaseActivity implements ResultCallback {
    @ViewInject(R.id.tv_caption)
    private TextView caption;

    //正在进行中的转诊数量
    @ViewInject(R.id.tv_going_zhuanzhen_count)
    private TextView zhuanzhenCountView;

    //正在进行中的会诊数量
    @ViewInject(R.id.tv_going_huizhen_count)
    private TextView huizhenCountView;

    @Event(R.id.itl_zhuanzhen_apply)
    private void zhuanzhenApply(View view) {
        startActivity(new Intent(this, ZhuanzhenApplyActivity.class));
    }

    @Event(R.id.itl_zhuanzhen_receive)
    private void zhuanzhenReceive(View view) {
        startActivity(new Intent(this, ZhuanzhenReceiveActivity.class));
    }

    @Event(R.id.itl_huizhen_apply)
    private void huizhenApply(View view) {
        startActivity(new Intent(this, HuiZhenApplyActivity.class));
    }

    @Event(R.id.itl_huizhen_reply)
    private void huizhenReply(View view) {
        startActivity(new Intent(this, HuiZhenReplyActivity.class));
    }

    private void loadOngoingCounts() {
        //获取转诊，会诊进行中数量
        HttpApi.fetchCliRequestCount(new UploadCallback<String>() {
            @Override
            public void onSuccess(String body) {
                String data = ResponseParser.parseData(body);
                Gson gson = new Gson();
                // The response's data part is read as a JSON array of integers: index 0 is the
                // referral count and index 1 the consultation count.
                List<Integer> countList = gson.fromJson(data, new TypeToken<ArrayList<Integer>>() {
                }.getType());
                if (countList != null) {
                    // Missing positions count as 0, so a shorter list still works; for example,
                    // [3] gives 3 referrals and 0 consultations.
                    int zhuanzhen = countList.size() >= 1 ? countList.get(0) : 0;
                    int huizhen = countList.size() >= 2 ? countList.get(1) : 0;
                    zhuanzhenCountView.setText(String.valueOf(zhuanzhen));
                    huizhenCountView.setText(String.valueOf(huizhen));
                    // A badge is shown only for a positive count, so [3] shows the referral badge
                    // and hides the consultation one.
                    zhuanzhenCountView.setVisibility(zhuanzhen > 0 ? View.VISIBLE : View.GONE);
                    huizhenCountView.setVisibility(huizhen > 0 ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onError(String body) {

            }
        });
    }

    @Override
    public void onResult(int requestCode, EventMessage message) {
        // Only consultation-application events trigger a reload; other session events are ignored.
        if (requestCode == ChatMessage.EventCode.onApplyConsultation) {
            loadOngoingCounts();
        }
    }

    @Override
    public ResultCallback getSessionListener() {
        // Returns this activity as the ResultCallback, so its onResult receives the session
        // events.
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadOngoingCounts();
    }

    @Override
    public int getRequestType() {
        // Declares the referral and consultation message type for this screen.
        return MessageType.REFERRAL_CONSULTATION;
    }

    @Override
    public void initViews() {
        caption.setText(getString(R.string.zhuanzhen_huizhen));
        // Raises both badges above their sibling views so they are drawn on top.
        huizhenCountView.bringToFront();
        zhuanzhenCountView.bringToFront();
    }
}
