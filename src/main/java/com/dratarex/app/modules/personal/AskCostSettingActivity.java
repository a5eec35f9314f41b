/*
 * Displays the session user's graphic consultation price and lets it be changed through a separate
 * editor screen. initViews creates an empty ConsultService and calls loadCost, which fetches the
 * price and styles the label according to its sign. Tapping the label opens AskCostEdite with the
 * current price under request code 0. onActivityResult writes the returned value into the
 * ConsultService, updates the label at once and calls saveCost. saveCost uploads the value and
 * then reloads from the server, so the label ends up showing the stored value.
 */
package com.dratarex.app.modules.personal;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.ConsultService;
import com.dratarex.app.model.LoginUser;
import com.dratarex.app.util.NumberFormatUtil;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_personal_askcostsetting)
public class AskCostSettingActivity extends BaseActivity {

    @ViewInject(R.id.tv_caption)
    private TextView captionView;
    @ViewInject(R.id.tv_graphic)
    private TextView graphicView;

    /**
     * Session user read once at construction; when it is null, loadCost makes no request and the
     * label keeps its layout text.
     */
    private LoginUser user;
    private ConsultService costSetting;
    /**
     * Last price fetched from the server; it stays 0.0 until the first successful load, and that
     * is the value handed to the editor.
     */
    private double cost;

    public AskCostSettingActivity() {
        user = AppContext.getUserSession();
    }

    private void loadCost() {
        if (user != null) {
            HttpApi.fetchGraphicCost(user.getUserId(), new UploadCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // The three checks below are mutually exclusive: -1 gives the not-opened text
                    // in the remark colour, 0 the free text in green, and 12.5 the formatted price
                    // with the per-time suffix in red.
                    cost = Double.valueOf(ResponseParser.parseData(result));
                    graphicView.setEnabled(true);

                    if (cost < 0) {
                        graphicView.setText("暂未开通");
                        graphicView.setTextColor(getResources().getColor(R.color.remark));
                    }
                    if (cost == 0) {
                        graphicView.setText("免费");
                        graphicView.setTextColor(getResources().getColor(R.color.green));
                    }
                    if (cost > 0) {
                        graphicView.setText(NumberFormatUtil.formatDouble(cost) + "元/次");
                        graphicView.setTextColor(getResources().getColor(R.color.red));
                    }
                }

                @Override
                public void onError(String result) {
                    Log.e("TAG", result);
                    graphicView.setText("加载失败");
                    // Disabling the label blocks opening the editor, since no valid price was
                    // loaded.
                    graphicView.setEnabled(false);
                }
            });
        }
    }

    private void saveCost() {
        HttpApi.updatePrices(costSetting, new UploadCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!"true".equals(ResponseParser.parseData(result))) {
                    showToast("保存失败");
                }
                // Reloads whatever the outcome, so after a failed save the server's value replaces
                // the text that onActivityResult set in advance.
                loadCost();
            }

            @Override
            public void onError(String result) {
                Log.e("TAG", result);
                showToast("保存失败");
                loadCost();
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == 0 && resultCode == RESULT_OK) {
            String _cost = data.getStringExtra("cost");
            if (!TextUtils.isEmpty(_cost)) {

                // The sentinel string marks the service as off (graphic 0); any other value is
                // parsed as a number and marks it on (graphic 1). The raw string, sentinel
                // included, is stored as the cost before saving.
                if (_cost.equals("不提供")) {
                    costSetting.setGraphic(0);
                    graphicView.setText("暂未开通");
                    graphicView.setTextColor(getResources().getColor(R.color.remark));
                } else {
                    costSetting.setGraphic(1);
                    graphicView.setText(NumberFormatUtil.formatDouble(Double.valueOf(_cost)) + "元/次");
                    graphicView.setTextColor(getResources().getColor(R.color.red));
                }
                costSetting.setGraphicCost(_cost);
                saveCost();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Event(R.id.tv_graphic)
    private void graphic(View v) {
        Intent myIntent = new Intent(this, AskCostEdite.class);
        putCaptionExtra(myIntent, getResources().getString(R.string.t_cost_graphic));
        myIntent.putExtra("cost", cost);
        startActivityForResult(myIntent, 0);
    }

    @Override
    public void initViews() {
        captionView.setText("咨费标准");
        costSetting = new ConsultService();//咨费标准
        loadCost();
    }

    /**
     * Reports RESULT_OK to the caller whenever the screen closes through close(), whether or not a
     * save happened.
     */
    @Override
    public void close() {
        setResult(RESULT_OK);
        super.close();
    }

}
