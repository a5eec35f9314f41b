/*
 * A swipeable banner that inflates a pager, a bottom bar of indicator dots and a caption, styled
 * from XML attributes read once in the constructor. A page change arrives either from a user swipe
 * through onPageSelected or from a message posted to the handler. Both paths go through
 * setCurrentDot, which keeps currentIndex, the dot backgrounds and the caption text in step with
 * the selected page. bannerViews bounds the valid positions while banners is read at the same
 * index, so banners must hold an entry for every page position.
 */
package com.dratarex.components.bannerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import generated.app.res.values.R;

import java.util.ArrayList;
import java.util.List;

public class BannerView<T extends BannerItem> extends LinearLayout implements
		ViewPager.OnPageChangeListener {

	public BannerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// Inflating must come first because the findViewById calls below look up children of this
		// inflated layout.
		LayoutInflater.from(context).inflate(
				R.layout.cp_layout_bannerview, this);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.BannerView);
		showDots = a.getBoolean(R.styleable.BannerView_showDots, true);
		showCaption = a.getBoolean(R.styleable.BannerView_showCaption, true);
		// Java runs field initializers after super() and before the rest of this body, so the
		// field's 3000 is overwritten here by the attribute default of 1000.
		duration = a.getInt(R.styleable.BannerView_duration, 1000);
		// dotsDirection 1 aligns the dots left, 2 aligns them right, and any other value centres
		// them; dotsOrientation 1 stacks them vertically and any other value lays them out in a
		// row.
		dotsDirection = a
				.getInteger(R.styleable.BannerView_dotsDirection, 0);
		dotsOrientation = a.getInteger(R.styleable.BannerView_dotsOrientation,
				0);
		imageScaleType = a.getInteger(R.styleable.BannerView_imageScaleType, 1);
		focusDrawable = a.getDrawable(R.styleable.BannerView_dotsFocusDrawable);
		blurDrawable = a.getDrawable(R.styleable.BannerView_dotsBlurDrawable);
		// The field initializer has already run, so a missing attribute falls back to 10 for both
		// size and margin.
		dotsSize = a.getInteger(R.styleable.BannerView_dotsSize, this.dotsSize);
		dotsMargin = a.getInteger(R.styleable.BannerView_dotsMargin, this.dotsMargin);

		viewPager = (ViewPager) findViewById(R.id.banner_viewpager);
		viewPager.setOnPageChangeListener(this);
		bottomLayout = (LinearLayout) findViewById(R.id.banner_bottom);
		sizeLayout = (LinearLayout) findViewById(R.id.banner_size);
		captionLayout = (LinearLayout) findViewById(R.id.banner_caption);
		captionText = (TextView) findViewById(R.id.banner_caption_text);

		// Moves the bottom bar to the end of its parent's child order, so it is drawn after the
		// pager and appears over it.
		bottomLayout.bringToFront();

		if (dotsDirection == 1) {
			bottomLayout.setGravity(Gravity.LEFT);
		} else if (dotsDirection == 2) {
			bottomLayout.setGravity(Gravity.RIGHT);
		} else {
			bottomLayout.setGravity(Gravity.CENTER);
		}

		if (dotsOrientation == 1) {
			sizeLayout.setOrientation(LinearLayout.VERTICAL);
		} else {
			sizeLayout.setOrientation(LinearLayout.HORIZONTAL);
		}

		sizeLayout.setVisibility(showDots ? View.VISIBLE : View.GONE);
		captionLayout.setVisibility(showCaption ? View.VISIBLE : View.GONE);
		// Recycled only after the last attribute read, because the TypedArray must not be used
		// once recycled.
		a.recycle();
	}

	private List<View> bannerViews = new ArrayList<View>();
	private List<T> banners = new ArrayList<T>();

	private Context context;
	private ViewPager viewPager;
	private LinearLayout sizeLayout;
	private LinearLayout bottomLayout;
	private LinearLayout captionLayout;
	private TextView captionText;
	private Drawable focusDrawable;
	private Drawable blurDrawable;
	private int currentIndex;

	private boolean showDots = true;
	private boolean showCaption = true;
	private int duration = 3000;
	private View[] dots;

	private int dotsDirection = 0;
	private int dotsOrientation = 0;
	private int imageScaleType = 1;
	
	/**
	 * 指示点大小
	 */
	private int dotsSize = 10;
	/**
	 * 指示点边距
	 */
	private int dotsMargin = 10;
	
	private int pageIndex = 0;

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * ViewPager calls this for a new selected page, whether it came from a swipe or from
	 * setCurrentItem in the handler.
	 */
	@Override
	public void onPageSelected(int arg0) {
		pageIndex = arg0;
		setCurrentDot(arg0);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/**
	 * Counts page views, not banner data items.
	 */
	public int getBannerSize() {
		return bannerViews.size();
	}

	/**
	 * Only the dot at newPosition gets the focus look and is enabled, and all others get the blur
	 * look and are disabled. Drawables from XML take priority over the built-in resources. A
	 * newPosition outside 0 to dots.length - 1 leaves every dot unfocused.
	 */
	private void updateDots(int newPosition) {
		for (int i = 0; i < dots.length; i++) {
			if (newPosition == i) {
				if (focusDrawable != null) {
					dots[i].setBackgroundDrawable(focusDrawable);
				} else {
					dots[i].setBackgroundResource(R.drawable.cp_radiobutton_banner_checked);
				}
			} else {
				if (blurDrawable != null) {
					dots[i].setBackgroundDrawable(blurDrawable);
				} else {
					dots[i].setBackgroundResource(R.drawable.cp_radiobutton_banner_unchecked);
				}
			}
			dots[i].setEnabled(newPosition == i);
		}
	}

	/**
	 * Rejects positions outside the page range and repeats of the current one: with 3 pages, 0 to
	 * 2 pass, while -1 or 3 return at once. The repeat check stops the handler path from doing the
	 * work twice, since setCurrentItem then fires onPageSelected with the same index.
	 */
	private void setCurrentDot(int newPosition) {
		if (newPosition < 0 || newPosition > bannerViews.size() - 1
				|| currentIndex == newPosition) {
			return;
		}

		currentIndex = newPosition;
		updateDots(currentIndex);
		captionText.setText(banners.get(currentIndex).getCaption());
	}

	/**
	 * Message what 1 carries the target page as an Integer in obj. The dots and caption update
	 * first, then the pager moves. Any other what value is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int newPageIndex = (Integer) msg.obj;
				setCurrentDot(newPageIndex);
				viewPager.setCurrentItem(newPageIndex);
				break;
			}
		}

	};
}
