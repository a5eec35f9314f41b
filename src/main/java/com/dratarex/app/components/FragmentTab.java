/*
 * Tab view built from a layout with an icon, a caption (tipsView) and a badge (textView). The
 * icon, caption text and the selected and unselected caption colors are read from styled
 * attributes. The pager drives it through setTabFoucus, which colors the caption and sets the
 * icon's selected state. setTips shows or hides the badge, capping the shown number at "99+".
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

public class FragmentTab extends LinearLayout {

    private ImageView iconView;
    private TextView tipsView;
    private ColorStateList selectedTextColor = null;
    private ColorStateList unselectedTextColor = null;
    private TextView textView;

    public FragmentTab(Context context) {
        this(context, null);
    }

    public FragmentTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FragmentTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by position in the StyleableIds.FragmentTab array: 0 icon, 1
        // caption, 2 unselected color, 3 selected color, so reordering that array changes their
        // meaning.
        final TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.StyleableIds.FragmentTab);
        LayoutInflater.from(context).inflate(R.layout.layout_majortab, this);
        iconView = (ImageView) findViewById(R.id.iv_tabicon);
        tipsView = (TextView) findViewById(R.id.tv_tabtips);
        textView=(TextView)findViewById(R.id.tv_tabtext);

        Drawable drawable = a.getDrawable(0);
        CharSequence textTips = a.getText(1);
        // Either color may be null when the attribute is absent; setTabFoucus then uses a fixed
        // fallback color.
        selectedTextColor = a.getColorStateList(3);
        unselectedTextColor = a.getColorStateList(2);

        iconView.setBackgroundDrawable(drawable);
        tipsView.setText(textTips);
        // Recycled only after all four reads, since the TypedArray must not be used afterwards.
        a.recycle();
    }

    /**
     * Returns the caption text; FragmentPager passes it to onItemChanged.
     */
    public String getTabCaption(){
        return tipsView!=null?tipsView.getText().toString():"";
    }

    public int getTipsCount(){
        int count=0;
        try {
            // Parses the badge text. "99+" fails to parse and gives 0. A hidden badge keeps its
            // last text, so after setTips(5) and then setTips(0) this still returns 5.
            count = Integer.valueOf(textView.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    public void setTabFoucus(boolean focus) {
        if (tipsView != null) {
            tipsView.setTextColor(focus ? (selectedTextColor != null ? selectedTextColor : ColorStateList.valueOf(0xff000000)) : (unselectedTextColor != null ? unselectedTextColor : ColorStateList.valueOf(0xffe8e8e8)));
        }
        if (iconView != null) {
            // Selected state lets a state-list drawable on the icon switch its image.
            iconView.setSelected(focus);
        }
    }

    /**
     * 更新角标
     */
    public void setTips(int count){
        if(textView!=null){
            // Text is only written for positive counts; zero or negative hides the badge and
            // leaves the old text. Examples: 7 shows "7", 100 shows "99+".
            if(count>0){
                String tips = count>99?"99+":String.valueOf(count);
                textView.setText(tips);
            }

            textView.setVisibility(count>0?VISIBLE:GONE);
        }
    }
}
