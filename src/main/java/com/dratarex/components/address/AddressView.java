/*
 * Runs a step-by-step address picker: a row of tabs, one per level, sits above a list of the
 * current level's areas. Choosing an area writes its name into the current tab and records the
 * row. It then moves on to the next tab if that tab was built for this area's code; otherwise it
 * drops every later level and appends a new one. A level shows its cached areas at once. If it has
 * none, a loading text appears and AddressListener.requestLevel is called. Tapping a tab selects
 * that level and loads it again.
 */
package com.dratarex.components.address;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AddressView extends LinearLayout implements View.OnClickListener {
	private AddressListener listener;
	private AddressAdapter adapter;
	private LinearLayout tabContainer;
	private ListView listView;
	private TextView loadingView;
	/**
	 * Index into levels of the current tab. It stays -1 until the first level is added.
	 */
	private int selectedIndex = -1;
	/**
	 * Levels run in order from the top. The tab of the level at position i carries i as its tag.
	 */
	private List<AddressLevel> levels = new ArrayList<AddressLevel>();
	/**
	 * The same list object the adapter shows; it is cleared and refilled in place for each level
	 * shown.
	 */
	private List<Area> areas = new ArrayList<Area>();

	public AddressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AddressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(com.dratarex.components.R.layout.cp_layout_addressview, this);
		tabContainer = (LinearLayout) this
				.findViewById(com.dratarex.components.R.id.ll_addressview_tab_continer);
		listView = (ListView) this.findViewById(com.dratarex.components.R.id.listview_addressview);
		loadingView = (TextView) this.findViewById(com.dratarex.components.R.id.tv_addressview_loading);
		adapter = new AddressAdapter(getContext(), areas,
				new AddressAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(Area area, int index) {
						setTabText(area.getAreaName());
						levels.get(selectedIndex).setIndex(index);
						if (area == null) {
							return;
						}
						// Worked example: levels are [A, B, C] and selectedIndex is 0. Picking an
						// area whose code equals B's code moves to B and reuses its cache. Any
						// other code keeps only [A] and appends a new level, giving [A, new] with
						// selectedIndex 1.
						if (levels.size() > selectedIndex + 1) {
							if (area.getAreaCode().equals(
									levels.get(selectedIndex + 1).getCode())) {
								selectedIndex += 1;
								refreshTabs();
								loadLevel(selectedIndex, area.getAreaCode());
								return;
							} else {
								// Keeps levels 0 through selectedIndex. The tabs of the dropped
								// levels leave the screen at the next refreshTabs, which removes
								// all views.
								List<AddressLevel> copies = new ArrayList<AddressLevel>();
								for (int i = 0; i < levels.size(); i++) {
									if (i <= selectedIndex) {
										copies.add(levels.get(i));
									} else {
										break;
									}
								}
								levels.clear();
								levels.addAll(copies);
							}
						}
						addLevel(area.getAreaCode());
					}
				});
		listView.setAdapter(adapter);
	}

	/**
	 * Rebuilds the whole tab row, marking only the tab at selectedIndex as selected.
	 */
	private void refreshTabs() {
		tabContainer.removeAllViews();
		for (int i = 0; i < levels.size(); i++) {
			levels.get(i).getTab().setSelected((i == selectedIndex));
			tabContainer.addView(levels.get(i).getTab(), i);
		}
	}

	/**
	 * A stored index of -1 highlights no row, and the list then scrolls to the top.
	 */
	private void showLevel(int index) {
		adapter.setSelectedPosition(levels.get(index).getIndex());
		int pos = levels.get(index).getIndex();
		if (pos < 0) {
			pos = 0;
		}
		listView.setSelection(pos);
	}

	private void loadLevel(int level, String code) {
		if (levels.get(level).getAreas().size() > 0) {
			loadingView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			areas.clear();
			areas.addAll(levels.get(level).getAreas());
			showLevel(level);
			return;
		}
		// With no listener set, visibility and list contents are left as they were.
		if (listener == null) {
			return;
		}
		listView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.setText(getContext().getResources().getString(
				com.dratarex.components.R.string.address_loading));
		listener.requestLevel(level, code);
	}

	private void addLevel(String code) {
		AddressLevel addressLevel = new AddressLevel();
		addressLevel.setAreas(new ArrayList<Area>());
		addressLevel.setCode(code);
		addressLevel.setIndex(-1);
		AddressTab tab = new AddressTab(getContext());
		tab.setSelected(true);
		tab.setOnClickListener(this);
		addressLevel.setTab(tab);
		this.levels.add(addressLevel);
		selectedIndex = levels.size() - 1;
		// The tag is the level's position, which onClick reads back.
		levels.get(selectedIndex).getTab().setTag(selectedIndex);
		refreshTabs();
		loadLevel(selectedIndex, code);
	}

	private void setTabText(String text) {
		AddressLevel addressLevel = levels.get(selectedIndex);
		addressLevel.getTab().setText(text);
	}

	@Override
	public void onClick(View view) {
		// Converts the Integer tag to a String and then back to an int.
		selectedIndex = Integer.valueOf(String.valueOf(view.getTag()));
		refreshTabs();
		loadLevel(selectedIndex, levels.get(selectedIndex).getCode());
	}

	public void setAddressListener(AddressListener l) {
		this.listener = l;
	}
}
