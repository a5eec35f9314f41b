/*
 * A BaseFragment subclass whose initViews does nothing, so it sets up no views.
 */
package com.dratarex.app.flup;

import com.dratarex.app.base.BaseFragment;

public class FlupDetailFragmentA extends BaseFragment{
    @Override
    public void initViews() {

    }
}
