/*
 * Lets the user choose a per-use fee from six fixed amounts, 49 to 299, a "不提供" entry, or a custom
 * amount, and returns the choice to the caller. initViews reads the current cost from the cost
 * extra and builds the list. Tapping a row or confirming the custom dialog sets selectCost, and
 * the title-bar button returns it under cost with RESULT_OK.
 */
package com.dratarex.app.modules.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dratarex.app.adapter.AskCostAdapter;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.dialog.PromptNumberDialog;
import com.dratarex.app.util.NumberFormatUtil;
import com.dratarex.app.yunyidoctor.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_askcost_edite)
@CustomTitleView(R.layout.layout_captionview_exbtn1)
public class AskCostEdite extends BaseActivity {

    @ViewInject(R.id.tv_caption)
    private TextView tvCaption;
    @ViewInject(R.id.listview)
    private ListView listView;
    @ViewInject(R.id.tv_custom)
    private TextView tvCustom;
    private AskCostAdapter adapter;
    private double cost;
    private List<String> costList = new ArrayList<>();
    /**
     * Stays null until the user picks a row or enters an amount, and save then returns null for
     * cost.
     */
    private String selectCost;

    private void initCostList() {

        costList.add("49");
        costList.add("99");
        costList.add("149");
        costList.add("199");
        costList.add("249");
        costList.add("299");
        costList.add("不提供");

        // A positive cost that matches none of the presets is shown in the custom field, e.g. 120;
        // zero or a negative cost leaves that field untouched.
        if (cost > 0 && cost != Double.valueOf(49) && cost != Double.valueOf(99)
                && cost != Double.valueOf(149) && cost != Double.valueOf(199)
                && cost != Double.valueOf(249) && cost != Double.valueOf(299)) {

            String cost2 = NumberFormatUtil.formatDouble(Double.valueOf(cost));
            tvCustom.setText(cost2 + "元/次");
        }

        adapter = new AskCostAdapter(this, cost, costList);
        adapter.setListener(new AskCostAdapter.AskCostListener() {
            @Override
            public void onClick(int position) {

                // Stores the row's text, so choosing "不提供" returns that string and not a number.
                selectCost = costList.get(position);
            }
        });

        listView.setAdapter(adapter);
    }

    @Event(value = R.id.tv_custom, type = View.OnClickListener.class)
    private void custom(View view) {

        new PromptNumberDialog(this, new PromptNumberDialog.PromptNumberDialogListener() {
            @Override
            public void onNegative() {

            }

            @Override
            public void onPositive(String data) {
                // Empty input is ignored, and Double.valueOf throws NumberFormatException on input
                // that is not numeric.
                if (!TextUtils.isEmpty(data)) {
                    // 成功记录价格
                    tvCustom.setText(NumberFormatUtil.formatDouble(Double.valueOf(data)) + "元/次");
                    // The raw input is returned and not the formatted text, so the caller receives
                    // exactly what was typed.
                    selectCost = data;
                }
            }
        }).setInputTitle("自定义费用").show();
    }

    @Event(value = R.id.bt_exbutton1, type = View.OnClickListener.class)
    private void save(View view) {
        Intent data = new Intent();
        // 把返回数据存入Intent
        Bundle bu = new Bundle();
        bu.putString("cost", selectCost);
        data.putExtras(bu);

        // 设置返回数据
        this.setResult(RESULT_OK, data);
        this.finish();
    }

    @Override
    public void initViews() {

        tvCaption.setText(getStringExtra("Caption"));
        // The caller must pass cost as a Double, because the cast and unboxing need the extra to
        // be present.
        cost = (Double) getSerializableExtra("cost");

        initCostList();
    }
}
