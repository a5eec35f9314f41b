/*
 * Shows one follow-up plan's base information for reading: its name, item, start type, open type
 * and description. initViews reads the plan id and calls loadPlanInfo. For a positive id,
 * loadPlanInfo fetches the plan, and a parsed plan then triggers loadItems, which fetches the
 * selectable item list. The fields are filled only after that list request finishes, because the
 * shown item name is looked up in the list by id. itemsLoaded and planInfoBound let a later retry
 * of the item list refresh the item name without binding the rest again.
 */
package com.dratarex.app.flup.plan;

import android.view.View;
import android.widget.TextView;

import com.dratarex.app.base.BaseFragment;
import com.dratarex.app.model.ItemPair;
import com.dratarex.app.model.flup.detail.FlupDetailItem;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_mgmt_planview_base)
public class PlanBaseInfoFragment extends BaseFragment {

    @ViewInject(R.id.tv_plan_name)
    private TextView planNameView;
    @ViewInject(R.id.tv_planitem_name)
    private TextView planItemView;
    @ViewInject(R.id.tv_plan_starttype_name)
    private TextView startTypeView;
    @ViewInject(R.id.tv_plan_opentype_name)
    private TextView openTypeView;
    @ViewInject(R.id.et_plan_detail)
    private TextView descriptionView;

    private int planId;
    private FlupDetailItem planInfo;
    private List<ItemPair> items = new ArrayList<>();

    //项目列表是否已经加载
    private boolean itemsLoaded = false;
    /**
     * Set on the first bind, so later item-list loads only update the item name.
     */
    private boolean planInfoBound = false;

    private void bindPlanInfo(FlupDetailItem item) {
        if (item == null) return;
        planInfoBound = true;
        //绑定计划项目的信息
        planNameView.setText(item.getPlanName());
        planItemView.setText(getItemName(item.getItemId()));

        // The plan's start-type and open-type codes are used directly as array indexes, so each
        // must lie within its string array's length.
        String startTypeNames[] = getResources().getStringArray(R.array.array_plan_starttype);
        startTypeView.setText(startTypeNames[item.getOpenStartType()]);

        String openTypeNames[] = getResources().getStringArray(R.array.array_plan_opentype);
        openTypeView.setText(openTypeNames[item.getPlanOpenType()]);

        descriptionView.setText(item.getDesciption());
    }

    private void loadPlanInfo() {
        if (planId > 0) {
            //初始化一下计划的信息
            HttpApi.fetchVisitFlupPlanBaseInfo(planId, new UploadCallback<String>() {
                @Override
                public void onSuccess(final String response) {
                    // A response that does not parse into a plan leaves planInfo null, and
                    // onFinished then closes the screen.
                    planInfo = ResponseParser.parseFlupDetailItem(response);
                    if (planInfo != null)
                        loadItems();
                }

                @Override
                public void onError(String error) {

                }

                @Override
                public void onFinished() {
                    // planInfo is still null here if no plan was parsed; the user gets a toast and
                    // the hosting activity is finished.
                    if (planInfo == null) {
                        showToast(getString(R.string.flup_baseinfo_loaderro));
                        getActivity().finish();
                    }
                }
            });
        } else {
            // With no positive id there is nothing to fetch, so an empty plan is bound once the
            // item list arrives.
            planInfo = new FlupDetailItem();
            loadItems();
        }
    }

    private void loadItems() {
        itemsLoaded = false;
        //加载可选的项目列表
        planItemView.setHint(getString(R.string.flup_item_state_loading));
        HttpApi.CmsApi.getVisitItems(new UploadCallback<String>() {
            @Override
            public void onSuccess(final String response) {
                List<ItemPair> list = ResponseParser.parseVisitItems(response);
                items.clear();
                // A null or empty parse leaves items empty, which onFinished shows as the error
                // hint.
                if (list != null && list.size() > 0)
                    items.addAll(list);
            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onFinished() {
                itemsLoaded = true;
                planItemView.setHint(items.size() <= 0 ? getString(R.string.flup_item_state_error)
                        : getString(R.string.flup_item_state_completed));
                // The item name can only be resolved here, after the list is filled; getItemName
                // gives empty text for an id with no match.
                planItemView.setText(getItemName(planInfo.getItemId()));
                if (!planInfoBound)
                    bindPlanInfo(planInfo);
            }
        });
    }

    private String getItemName(String itemId) {
        for (ItemPair item : items) {
            if (item.getItemId().equals(itemId))
                return item.getItemName();
        }
        // Reached when no item matches, including while the list is still empty.
        return "";
    }

    @Event(R.id.layout_planitem)
    private void selectPlanItem(View view) {
        // Retries only when the last load has finished with no items, so a tap during a load does
        // not start a second request.
        if (items.size() <= 0 && itemsLoaded) {
            loadItems();
        }
    }

    @Override
    public void initViews() {
        planId = getIntegerExtra("MGMT_PLAN_ID");
        loadPlanInfo();
    }
}
