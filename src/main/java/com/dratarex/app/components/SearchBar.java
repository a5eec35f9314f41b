/*
 * A LinearLayout that inflates layout_searchbar into itself and can replace the hint text shown in
 * tv_search_hint.
 */
package com.dratarex.app.components;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.yunyidoctor.R;

public class SearchBar extends LinearLayout {

	private TextView hintView;
	
	public SearchBar(Context context, CharSequence hint) {
		this(context);
		
		// A null or empty hint leaves the text from the layout in place.
		if(!TextUtils.isEmpty(hint))
			hintView.setText(hint);
	}
	
	public SearchBar(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.layout_searchbar, this);
		
		hintView = (TextView) findViewById(R.id.tv_search_hint);
	}

}
