/*
 * Lists a hospital's registration departments sorted by getDeptPyNo, with a side bar that jumps to
 * the first department of a letter and briefly shows that letter over the list. initViews reads
 * the hospital extras, builds the list and listeners in initListView, then posts loadDepts 10 ms
 * later. loadDepts fills and sorts depts and builds letterIndex, which the side bar listener
 * reads. Tapping a department opens HospPaibanActivity with its name, ids, code and the hospital
 * extras.
 */
package com.dratarex.referral.registration;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratarex.app.adapter2.DeptGridAdapter;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.components.SideBar;
import com.dratarex.app.model2.Department;
import com.dratarex.app.util.ReflectionSorter;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_hosp_selectdept)
public class SelectDeptActivity extends BaseActivity {
	
	@ViewInject(value = R.id.tv_caption)
	private TextView captionView;

	@ViewInject(value = R.id.tv_sort_tips)
	private TextView sortTipView;
	
	@ViewInject(value = R.id.listview_dept)
	private ListView deptListView;
	
	private DeptGridAdapter deptAdapter;
	
	@ViewInject(value = R.id.sideBar)
	private SideBar sideBar;
	/**
	 * One shared instance, so removeCallbacks can cancel the hide that is still pending.
	 */
	private HideTipRunnable hideTipTask;
	private Handler handler;

	/**
	 * Maps the first character of getDeptPyNo to the list position where that character first
	 * appears. Only indexLetters fills it.
	 */
	private HashMap<String, Integer> letterIndex;

	private List<Department> depts = new ArrayList<Department>();
	
	private int hospId = 0;

	private String hospName = "";

	private int letterPosition;
	
	private void initListView() {
		hideTipTask = new HideTipRunnable();
		handler = new Handler();
		letterIndex = new HashMap<String, Integer>();
		sideBar = (SideBar) findViewById(R.id.sideBar);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				try {

					// letterPosition changes only on a case-insensitive key match. The scroll
					// happens only if such a match is found, and otherwise the list does not
					// move.
					Set keys = letterIndex.keySet();
					boolean found = false;
					for (int i = 0; i < keys.size(); i++) {
						if (s.equalsIgnoreCase((String) keys.toArray()[i])) {
							letterPosition = letterIndex.get((String) keys.toArray()[i]);
							found = true;
						}
					}
					if (found) {
						deptListView.setSelection(letterPosition);
					}

					sortTipView.setText(s);
					sortTipView.setVisibility(View.VISIBLE);
					// Cancelling the pending hide before posting a new one keeps the tip visible
					// for 1000 ms after the latest letter, not the first.
					handler.removeCallbacks(hideTipTask);
					handler.postDelayed(hideTipTask, 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		deptAdapter = new DeptGridAdapter(getApplication(), depts);
		deptListView.setAdapter(deptAdapter);
		deptListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Reads depts directly by position, which matches the adapter because the adapter
				// was built on this same list.
				Department dept = depts.get(position);
				if (dept != null) {
					Intent intent = new Intent(SelectDeptActivity.this,HospPaibanActivity.class);
					putCaptionExtra(intent, dept.getDeptName());
					putIntExtra(intent, "DeptId", dept.getHoptDeptId());
					putIntExtra(intent, "HospId", hospId);
					putStringExtra(intent, "HospName", hospName);
					putStringExtra(intent, "DeptCode", dept.getDeptCode());
					startActivity(intent);
				}
			}
		});
		
		sortTipView.setVisibility(View.GONE);
		sortTipView.bringToFront();		
	}
	
	private void loadDepts() {
		HttpApi.getHospRegDepts(hospId, new UploadCallback<String>() {
			@Override
			public void onError(String error) {

			}

			@Override
			public void onSuccess(String result) {
				// Sorting by getDeptPyNo before indexing keeps departments with the same initial
				// next to each other, which indexLetters depends on.
				List<Department> departments = ResponseParser.parseRegDepartments(result);
				// depts is cleared even when the response has no departments, so an empty result
				// empties the list.
				depts.clear();
				if (departments.size() > 0) {
					depts.addAll(departments);
					if (!depts.isEmpty()) {
						ReflectionSorter<Department> sorter = new ReflectionSorter<>();
						sorter.sortByField(depts, "getDeptPyNo", null, false);
					}
					indexLetters(depts);
				}
								
				deptAdapter.notifyDataSetChanged();
			}
		});
	}
	
	// remembers the first list position of each initial letter
	private void indexLetters(List<Department> departments) {
		// For example, sorted keys ab, ac, bd give a→0 and b→2. Each key must be non-empty, or
		// substring(0, 1) throws. letterIndex is not cleared here, so keys from an earlier call
		// stay unless they are overwritten.
		for (int i = 0; i < departments.size(); i++) {
			String currentSort = departments.get(i).getDeptPyNo()
					.substring(0, 1);
			String previewsSort = i - 1 >= 0 ? departments.get(i - 1)
					.getDeptPyNo().substring(0, 1) : "";
			if (!previewsSort.equals(currentSort)) {
				letterIndex.put(currentSort, i);
			}
		}
	}
	
	public class HideTipRunnable implements Runnable {
		@Override
		public void run() {
			sortTipView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onPause() {
		// The tip is hidden on pause as well, in case the delayed hide has not run yet.
		sortTipView.setVisibility(View.GONE);
		super.onPause();
	}
	
	@Override
	public void initViews() {	
		hospName = getStringExtra("HospName");
		captionView.setText(hospName);
		hospId = getIntExtra("HospId");
		
		initListView();
		
		// Posted with a 10 ms delay on this thread's looper. By then initListView has built
		// deptAdapter, which loadDepts notifies.
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				loadDepts();
			}}, 10);
	}
}
