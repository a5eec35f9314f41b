/*
 * A tab made of a text view and an underline strip, both inflated from a layout. Setting it
 * selected marks the text as selected and paints the strip blue; clearing it paints the strip
 * white. The starting state can come from an XML attribute.
 */
package com.dratarex.components.address;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AddressTab extends LinearLayout {
	/**
	 * Holds only the value read from the XML attribute.
	 */
	private boolean selected = false;
	private TextView textView;
	private View selectorView;

	public AddressTab(Context context) {
		this(context, null);
	}

	public AddressTab(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AddressTab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// defStyle is passed as the default style attribute, and 0 as the default style resource.
		TypedArray a = context.obtainStyledAttributes(attrs, com.dratarex.components.R.styleable.AddressTab,
				defStyle, 0);
		selected = a.getBoolean(
				com.dratarex.components.R.styleable.AddressTab_AddressTab_isSelected, false);

		LayoutInflater.from(context).inflate(com.dratarex.components.R.layout.cp_layout_addresstab, this);
		textView = (TextView) this.findViewById(com.dratarex.components.R.id.tv_tab_text);
		selectorView = this.findViewById(com.dratarex.components.R.id.view_tab_selector);
		// The overridden setSelected uses both child views, so it can only run after they have
		// been looked up.
		setSelected(selected);
		a.recycle();
	}

	/**
	 * Updates the two child views only; super is not called, so the layout's own selected state is
	 * left as it is.
	 */
	@Override
	public void setSelected(boolean selected) {
		textView.setSelected(selected);
		selectorView.setBackgroundResource(selected?com.dratarex.components.R.color.cp_blue:com.dratarex.components.R.color.cp_white);
	}

	public void setText(String text) {
		textView.setText(text);
	}
}
