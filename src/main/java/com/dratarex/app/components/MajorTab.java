/*
 * Tab view for MajorTabViewPager, inflating the same tab layout with an icon, a caption (tipsView)
 * and a badge (textView). It reads the icon, caption text and caption colors from the MajorTab
 * styled attributes. It has only constructors that take an AttributeSet, so it is meant to be
 * created from XML. setTabFoucus switches the caption color and the icon's selected state, and
 * setTips drives the badge.
 */
package com.dratarex.app.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.yunyidoctor.R;
import com.dratarex.app.yunyidoctor.ResourceIds;

public class MajorTab extends LinearLayout {

    private ImageView iconView;
    private TextView tipsView;
    private ColorStateList selectedTextColor = null;
    private ColorStateList unselectedTextColor = null;
    private TextView textView;

    public MajorTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MajorTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Indices below follow the StyleableIds.MajorTab array: 0 icon, 1 caption, 2 unselected
        // color, 3 selected color.
        final TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.StyleableIds.MajorTab);
        LayoutInflater.from(context).inflate(R.layout.layout_majortab, this);
        iconView = (ImageView) findViewById(R.id.iv_tabicon);
        tipsView = (TextView) findViewById(R.id.tv_tabtips);
        textView=(TextView)findViewById(R.id.tv_tabtext);

        Drawable drawable = a.getDrawable(0);
        CharSequence textTips = a.getText(1);
        selectedTextColor = a.getColorStateList(3);
        // A missing color attribute leaves the field null, and setTabFoucus falls back to a fixed
        // color.
        unselectedTextColor = a.getColorStateList(2);

        iconView.setBackgroundDrawable(drawable);
        tipsView.setText(textTips);
        a.recycle();
    }

    /**
     * Returns the caption; MajorTabViewPager passes it to onChaged.
     */
    public String getTabCaption(){
        return tipsView!=null?tipsView.getText().toString():"";
    }


    public void setTabFoucus(boolean focus) {
        if (tipsView != null) {
            // Null colors fall back to fixed ones, so a tab with no color attributes still shows a
            // different color when focused.
            tipsView.setTextColor(focus ? (selectedTextColor != null ? selectedTextColor : ColorStateList.valueOf(0xff000000)) : (unselectedTextColor != null ? unselectedTextColor : ColorStateList.valueOf(0xffe8e8e8)));
        }
        if (iconView != null) {
            iconView.setSelected(focus);
        }
    }


    public void setTips(int count){
        if(textView!=null){
            // Zero or negative hides the badge without clearing its text; counts above 99 show as
            // "99+", so 150 shows "99+".
            if(count>0){
                String tips = count>99?"99+":String.valueOf(count);
                textView.setText(tips);
            }

            textView.setVisibility(count>0?VISIBLE:GONE);
        }
    }
}
