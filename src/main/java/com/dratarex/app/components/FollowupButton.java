/*
 * RadioButton that recolors its own text when its checked state changes. Each click is reported to
 * an OnActiveListener together with the checked state after the click.
 */
package com.dratarex.app.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

public class FollowupButton extends RadioButton {

    private OnActiveListener listener;

    public FollowupButton(Context context) {
        this(context,null);
    }

    public FollowupButton(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public FollowupButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Runs for every change of the checked state, whether from code or from a tap; a
                // state that never changes keeps the text color from the layout.
                compoundButton.setTextColor(ColorStateList.valueOf(isChecked?0xff45c3f2:0xffffffff));
            }
        });
        // CompoundButton toggles the state before the click listener runs, so isChecked() is
        // already the new state; a RadioButton does not uncheck itself, so tapping a checked one
        // reports true again.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    listener.onActive(FollowupButton.this,FollowupButton.this.isChecked());
                }
            }
        });

    }

    public void setFollowupButtonListener(OnActiveListener listener) {
        this.listener = listener;
    }

    public interface OnActiveListener{
        void onActive(CompoundButton buttonView, boolean isChecked);
    }
}
