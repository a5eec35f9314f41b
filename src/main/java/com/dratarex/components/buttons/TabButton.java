/*
 * Tab item whose layout is chosen by the icon_align attribute; the inflated title and icon views
 * are then filled from the text and icon_selector attributes. Selection is forwarded to the icon
 * only.
 */
package com.dratarex.components.buttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import gen.components.library.res.R;

public class TabButton extends LinearLayout {
	
	private ImageView iconView;
	private TextView titleView;
	
	private int iconAlign = 0;

	public TabButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TabButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.TabButton);
		this.iconAlign = typeArray.getInt(R.styleable.TabButton_icon_align, this.iconAlign);
		// Only 0 and 1 select a layout; 0 is also the default when the attribute is absent.
		if(this.iconAlign == 0) {
			LayoutInflater.from(context).inflate(R.layout.cp_components_tabbutton_lefticon, this);
		}
		if(this.iconAlign == 1) {
			LayoutInflater.from(context).inflate(R.layout.cp_components_tabbutton_topicon, this);
		}
		
		CharSequence text = typeArray.getText(R.styleable.TabButton_text);
		Drawable icon = typeArray.getDrawable(R.styleable.TabButton_icon_selector);

		this.titleView = (TextView) this.findViewById(R.id.tb_text);
		this.titleView.setText(text);

		this.iconView = (ImageView) findViewById(R.id.tb_icon);
		// The drawable is applied as the icon's background, so a drawable with selected states
		// follows the icon's selected state.
		this.iconView.setBackgroundDrawable(icon);

		typeArray.recycle();
	}

	/**
	 * Overrides View.setSelected without calling super, so only the icon changes; the null check
	 * covers calls made before the views are looked up.
	 */
	public void setSelected(boolean flag) {
		if(iconView != null) {
			this.iconView.setSelected(flag);
		}
	}

	public void setTextColor(int color) {
		if(this.titleView != null) {
			this.titleView.setTextColor(color);
		}
	}

}
