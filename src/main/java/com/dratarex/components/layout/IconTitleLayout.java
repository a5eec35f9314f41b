/*
 * Shows an optional icon, a caption, an optional tips text and an optional arrow, inflated from a
 * layout resource. Boolean attributes control whether each optional part is visible, and each
 * defaults to hidden. startLoading runs an animation loaded from a resource on the icon and
 * disables this layout; stopLoading clears it and enables the layout again. The animation is
 * cached between starts and dropped on stop, so the next start loads it again.
 */
package com.dratarex.components.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.components.common.R;

/**
 * 图标加标题的样式 展示加载动画
 */
public class IconTitleLayout extends LinearLayout {

	private ImageView iconView;
	private TextView captionView;
	private TextView tipsView;
	// 图标的动画
	private Animation iconAnimation;

	public IconTitleLayout(Context context) {
		this(context, null);
	}

	public IconTitleLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IconTitleLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.IconTitleLayout);
		CharSequence caption = ta.getText(R.styleable.IconTitleLayout_caption);
		CharSequence tips = ta
				.getText(R.styleable.IconTitleLayout_caption_tips);
		boolean showArrow = ta.getBoolean(
				R.styleable.IconTitleLayout_showArrow, false);
		boolean showIcon = ta.getBoolean(R.styleable.IconTitleLayout_showIcon,
				false);
		boolean showTips = ta.getBoolean(R.styleable.IconTitleLayout_showTips,
				false);
		Drawable iconDrawable = ta.getDrawable(R.styleable.IconTitleLayout_caption_icon);
		LayoutInflater.from(context).inflate(
				R.layout.cp_components_icontitlelayout, this);

		// The arrow is kept only in a local variable, so its visibility can be set here and not
		// changed later.
		ImageView arrowView = (ImageView) findViewById(R.id.iv_arrow);
		iconView = (ImageView) this.findViewById(R.id.iv_icon);
		captionView = (TextView) this.findViewById(R.id.tv_caption);
		tipsView = (TextView) this.findViewById(R.id.tv_tips);
		captionView.setText(caption);
		tipsView.setText(tips);
		arrowView.setVisibility(showArrow ? View.VISIBLE : View.GONE);
		iconView.setVisibility(showIcon ? View.VISIBLE : View.GONE);
		tipsView.setVisibility(showTips ? View.VISIBLE : View.GONE);
		// The drawable is set as the icon's background, not its image; it is null when the
		// attribute is absent.
		iconView.setBackgroundDrawable(iconDrawable);
		ta.recycle();
	}

	/**
	 * 开始加载
	 */
	@SuppressWarnings("deprecation")
	public void startLoading() {
		if (iconView != null) {
			// The animation is loaded once per loading cycle, and a linear interpolator replaces
			// whatever interpolator the resource defines.
			if (iconAnimation == null) {
				iconAnimation = AnimationUtils.loadAnimation(getContext(),
						R.anim.cp_icontitlelayoutanimate);
				LinearInterpolator lin = new LinearInterpolator();
				iconAnimation.setInterpolator(lin);
			}
			iconView.startAnimation(iconAnimation);
			// 设置为禁用状态,不让再点击
			this.setEnabled(false);
		}
	}

	/**
	 * 显示提示信息
	 * 
	 * @param text
	 * @param textColorId
	 * @param bgDrawableId
	 */
	@SuppressWarnings("deprecation")
	public void showTips(CharSequence text, int textColorId, int bgDrawableId) {
		if (tipsView != null) {
			// textColorId must be a color resource id and bgDrawableId a drawable resource id,
			// because both are resolved through resources.
			tipsView.setTextColor(this.getResources().getColor(textColorId));
			tipsView.setBackgroundResource(bgDrawableId);
			tipsView.setText(text);
		}
	}

	/**
	 * 停止加载状态
	 */
	public void stopLoading() {
		if (iconView != null) {
			// The animation is cleared only after startLoading has created it, but the layout is
			// enabled again either way.
			if (iconAnimation != null) {
				iconView.clearAnimation();
				iconAnimation = null;
			}
			// 恢复为可用状态,允许再次点击
			this.setEnabled(true);
		}
	}

	/**
	 * 设置标题
	 * 
	 * @param text
	 */
	public void setCaption(CharSequence text) {
		if (captionView != null) {
			captionView.setText(text);
		}
	}

	/**
	 * 设置提示文本
	 * 
	 * @param text
	 */
	public void setTips(CharSequence text) {
		if (tipsView != null) {
			tipsView.setText(text);
		}
	}
}
