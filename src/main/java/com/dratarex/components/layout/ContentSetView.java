/*
 * Builds a caption-and-content row by inflating a layout resource into this LinearLayout and
 * filling it from XML attributes. The constructor looks up the container, caption, text and arrow
 * views once and keeps them. The getters and setters then read or change only those stored views.
 * Both constructors take an AttributeSet, so the view is created from XML or with an explicit
 * attribute set.
 */
package com.dratarex.components.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.components.common.R;

/**
 * 文本框组件
 */
public class ContentSetView extends LinearLayout {

	private TextView captionView;
	private TextView textView;
	private RelativeLayout contentContainer;
	private ImageView arrowView;

	public ContentSetView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ContentSetView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.ContentSetView);
		CharSequence caption = ta
				.getText(R.styleable.ContentSetView_contentCaption);
		CharSequence content = ta
				.getText(R.styleable.ContentSetView_contentText);
		CharSequence hint = ta.getText(R.styleable.ContentSetView_contentHint);
		Drawable bg = ta
				.getDrawable(R.styleable.ContentSetView_contentBackground);
		// 加载资源文件
		LayoutInflater.from(context).inflate(
				R.layout.cp_layout_contentset, this);
		// The container is needed before its background is set just below.
		contentContainer = (RelativeLayout) this
				.findViewById(R.id.content_continer);

		// Without a contentBackground attribute the container gets a plain white background.
		if (bg == null) {
			contentContainer.setBackgroundColor(Color.WHITE);
		} else {
			contentContainer.setBackgroundDrawable(bg);
		}
		captionView = (TextView) this.findViewById(R.id.tv_caption);
		textView = (TextView) this.findViewById(R.id.tv_text);
		arrowView = (ImageView) this.findViewById(R.id.iv_arrow);
		// 设置提示文本
		textView.setHint(hint);
		textView.setText(content);
		captionView.setText(caption);
		ta.recycle();
	}

	/**
	 * 获得标题
	 */
	public CharSequence getContentCaption() {
		// The getters return an empty string instead of null when the view was not found.
		if (captionView != null) {
			return captionView.getText();
		}
		return "";
	}

	/**
	 * 获得内容
	 */
	public CharSequence getContentText() {
		if (textView != null) {
			return textView.getText();
		}
		return "";
	}

	/**
	 * 设置是否启用
	 */
	public void setContentEnable(boolean enable) {
		// Disabling the row also hides the arrow and re-enabling shows it. Nothing changes unless
		// both views were found.
		if (contentContainer != null && arrowView != null) {
			contentContainer.setEnabled(enable);
			arrowView.setVisibility(enable ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 设置点击事件
	 * 
	 * @param listener
	 */
	public void setContentListener(android.view.View.OnClickListener listener) {
		if (contentContainer != null) {
			// The listener goes on the inner container, not on this layout, so taps outside the
			// container do not trigger it.
			contentContainer.setOnClickListener(listener);
		}
	}

	/**
	 * 设置内容
	 * 
	 * @param charSequence
	 */
	public void setContentText(CharSequence charSequence) {
		if (textView != null) {
			textView.setText(charSequence);
		}
	}
}
