/*
 * A plain support-library fragment that inflates its fixed layout without attaching it to the
 * container and keeps the resulting view in a field.
 */
package com.dratarex.referral.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratarex.app.yunyidoctor.R;

/**
 * 血压异常提醒
 */
public class ExceptionTipFragment extends Fragment {
    /**
     * Holds the most recently inflated view; each call to onCreateView() replaces it.
     */
    private View rootView;

    public ExceptionTipFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflater_ = LayoutInflater.from(inflater.getContext());
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; passing true would make it attach the view twice.
        rootView = inflater_.inflate(R.layout.fragment_exception_tip, container, false);//初始化fragment内容
        return rootView;
    }
}
