/*
 * A two-segment switch whose left and right text views act as one toggle. A click on the segment
 * that is not selected flips `side`, tells the listener, and restyles both segments. The `caption`
 * attribute picks between two layouts and two colour schemes, in which the selected segment gets
 * the rounded background and the other stays transparent. setSide changes the selection in code
 * without notifying the listener.
 */
package com.dratarex.app.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.yunyidoctor.R;

public class SubButton extends LinearLayout implements View.OnClickListener {
    public enum Side{
        LEFT,RIGHT
    }

    private TextView leftButton;
    private TextView rightButton;
    private Side side=Side.LEFT;
    private OnStateChangedListener stateListener;
    /**
     * Read once in the constructor; it selects both the inflated layout and the style branch in
     * updateStyle, so it cannot change afterwards.
     */
    private boolean caption=false;

    private String leftText;
    private String rightText;

    public SubButton(Context context) {
        this(context,null);
    }

    public SubButton(Context context,AttributeSet attrs){
        this(context, attrs, 0);
    }

    public SubButton(Context context,AttributeSet attrs,int defStyle) {
        super(context,attrs,defStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SubButton);
        // The styleable is read by position: 0 is the caption flag, 1 the left text and 2 the
        // right text. A missing or empty text keeps the text from the layout.
        caption=a.getBoolean(0, caption);
        leftText= a.getString(1);
        rightText=a.getString(2);

        if(caption){
            LayoutInflater.from(context).inflate(R.layout.layout_subbutton_caption, this);
        }
        else {
            LayoutInflater.from(context).inflate(R.layout.layout_subbutton, this);
        }
        leftButton= (TextView) findViewById(R.id.btn_left);
        rightButton= (TextView) findViewById(R.id.btn_right);

        if(!TextUtils.isEmpty(leftText))
            leftButton.setText(leftText);
        if(!TextUtils.isEmpty(rightText))
            rightButton.setText(rightText);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // The first styling uses the default LEFT side, so a new button always starts with the
        // left segment selected.
        updateStyle(side);
        a.recycle();
    }

    private void toggle(){
        side=side==Side.LEFT?Side.RIGHT:Side.LEFT;
        if(stateListener!=null){
            // The listener receives the new side, along with 0 for LEFT and 1 for RIGHT.
            int value=side==Side.LEFT?0:1;
            stateListener.onStateChanged(side, value);
        }
        updateStyle(side);

    }

    private void updateStyle(Side s){
        if(caption){
            // Both segments are restyled on every call, so the one that was selected before gets
            // its transparent background and alternate text colour back.
            leftButton.setBackgroundResource(s==Side.LEFT?R.drawable.subbutton_corner_blue:android.R.color.transparent);
            rightButton.setBackgroundResource(s==Side.RIGHT?R.drawable.subbutton_corner_blue:android.R.color.transparent);
            // In caption mode the selected segment gets the first colour literal as its text
            // colour and the other segment the second. The non-caption branch uses the same two
            // colours the other way round.
            leftButton.setTextColor(Color.parseColor(s==Side.LEFT?"#ffffff":"#45c3f2"));
            rightButton.setTextColor(Color.parseColor(s==Side.RIGHT?"#ffffff":"#45c3f2"));
        }
        else{
            leftButton.setBackgroundResource(s==Side.LEFT?R.drawable.subbutton_corner_white:android.R.color.transparent);
            rightButton.setBackgroundResource(s==Side.RIGHT?R.drawable.subbutton_corner_white:android.R.color.transparent);
            leftButton.setTextColor(Color.parseColor(s==Side.LEFT?"#45c3f2":"#ffffff"));
            rightButton.setTextColor(Color.parseColor(s==Side.RIGHT?"#45c3f2":"#ffffff"));
        }

    }

    public SubButton setSide(Side s){
        // No listener call happens here, and a request for the side already selected changes
        // nothing; the button is returned so calls can be chained.
        if(s!=side){
            side=s;
            updateStyle(side);
        }

        return this;
    }

    @Override
    public void onClick(View v) {
        // A click on the segment that is already selected is ignored, so each click fires at most
        // one toggle and the listener sees only real changes.
        if(v.getId()==R.id.btn_left && side==Side.LEFT)
            return;
        if(v.getId()==R.id.btn_right && side==Side.RIGHT)
            return;
        toggle();
    }

    public interface OnStateChangedListener{
        void onStateChanged(Side side, int value);
    }

    public void setOnStateChangedListner(OnStateChangedListener listner){
        stateListener=listner;
    }

}
