/*
 * A fragment whose layout supplies an XRecyclerView for blood pressure exception reminders;
 * initViews() creates a RecyclerViewBinder from the host activity and hands it the injected list,
 * which the binder then configures, fills with an adapter and starts refreshing.
 */
package com.dratarex.referral.fragment;

import com.dratarex.app.base.BaseFragment;
import com.dratarex.app.components.recyclerview.XRecyclerView;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.referral.presenter.RecyclerViewBinder;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 血压异常提醒
 */
@ContentView(R.layout.fragment_exception_tip_blood_ept)
public class ExceptionTipActivity extends BaseFragment {

    @ViewInject(R.id.recycler_view_exception_tip)
    private XRecyclerView recyclerView;


    /**
     * Created anew on every initViews() call, replacing any earlier binder.
     */
    private RecyclerViewBinder presenter;

    private void bindRecyclerView(){
        presenter=new RecyclerViewBinder(getActivity());
        presenter.bind(recyclerView);

    }


    @Override
    public void initViews() {
        bindRecyclerView();
    }
}
