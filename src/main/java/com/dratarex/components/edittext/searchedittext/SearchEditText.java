/*
 * Composite search box that inflates an edit field, a search button and a suggestion list, then
 * styles them from XML attributes in the constructor. As the user types, the ClearEditText calls
 * back onValueChanged. That callback refills searchResults from the SearchDataSource, notifies the
 * adapter and reveals the list. A one-shot layout listener copies the edit field's measured width
 * to the list, so both line up.
 */
package com.dratarex.components.edittext.searchedittext;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dratarex.components.LimitsMaxHeightListView;
import com.dratarex.components.R;
import com.dratarex.components.edittext.ClearEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义的搜索控件
 */
public class SearchEditText<T extends SearchItem>
extends LinearLayout
implements ClearEditText.ValueChangedListener {

    // ---------构造---------
    private Context context;

    /**
     * XML-inflation entry point; it delegates with a zero default style so all setup lives in the
     * three-argument constructor.
     */
    public SearchEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Field initializers such as showWordsCutList = false and listMaxHeight = 400 have already
        // run after super(), so they serve as the attribute fallbacks read below.
        this.context = context;

        // 获取自定义属性
        TypedArray a = context.obtainStyledAttributes(attrs,
            R.styleable.SearchEditText);

        // Inflating with this as root attaches the layout's children directly, which the
        // findViewById calls below rely on.
        LayoutInflater.from(context)
            .inflate(R.layout.cp_layout_searchditetext, this);

        editText = (ClearEditText) findViewById(R.id.et_searchedittext_searchtext);
        searchButton = (Button) findViewById(R.id.btn_searchedittext_search);
        listView = (LimitsMaxHeightListView) findViewById(R.id.listview_searchedittext_search);

        // 获取属性信息
        showWordsCutList = a.getBoolean(
            R.styleable.SearchEditText_search_showwordscutlist,
            showWordsCutList);
        showButton = a.getBoolean(
            R.styleable.SearchEditText_search_showbutton,
            showButton);

        buttonText = a.getText(
            R.styleable.SearchEditText_search_buttontext);
        hintText = a.getText(
            R.styleable.SearchEditText_search_hinttext);
        background = a.getDrawable(
            R.styleable.SearchEditText_search_background);
        icon = a.getDrawable(
            R.styleable.SearchEditText_search_icon);
        buttonBackground = a.getDrawable(
            R.styleable.SearchEditText_search_buttonbackground);

        // Falls back to 400 when the attribute is absent.
        listMaxHeight = a.getInteger(
            R.styleable.SearchEditText_search_listmaxheight,
            listMaxHeight);

        // getColorStateList returns null when the attribute is unset, which is why setTextColor
        // below substitutes black for the button.
        buttonTextColor = (a.getColorStateList(R.styleable. SearchEditText_search_buttontextcolor));
        editTextColor = a.getColorStateList(R.styleable.
            SearchEditText_search_edittextcolor);

        // listview
        listView.setVisibility(showWordsCutList ? View.VISIBLE : View.GONE);
        listView.setMaxHeight(listMaxHeight);

        // searchButton
        searchButton.setVisibility(showButton ? View.VISIBLE : View.GONE);
        searchButton.setTextColor((buttonTextColor != null) ? buttonTextColor :
            ColorStateList.valueOf(Color.BLACK));

        // Text, background and the LEFT_OF rule apply only when the button is shown; with the
        // button gone, the edit field keeps its layout from the XML.
        if (showButton) {
            searchButton.setText(buttonText);
            searchButton.setBackgroundDrawable(buttonBackground);

            // 修改ClearEditText的默认布局条件，使它靠在Button的左侧
            // 也不用修改xml的布局了
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) editText.getLayoutParams();
            // The cast above requires the edit field's parent in the inflated layout to be a
            // RelativeLayout. This rule keeps the field from running underneath the button.
            lp.addRule(RelativeLayout.LEFT_OF, R.id.btn_searchedittext_search);
            editText.setLayoutParams(lp);
        }

        // 设置ListView长度与ClearEditText长度一致
        editText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Removed on the first callback, so the width is copied only once; later resizes
                // of the edit field do not reach the list.
                editText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int editTextWidth = editText.getWidth();

                // The unqualified LayoutParams here is LinearLayout.LayoutParams, inherited from
                // the superclass, so the list's parent must be a LinearLayout.
                LayoutParams listParams = (LayoutParams) listView.getLayoutParams();
                listParams.width = editTextWidth;
                listView.setLayoutParams(listParams);
            }
        });

        // editText
        editText.setTextColor(editTextColor != null ? editTextColor :
            ColorStateList.valueOf(0xff555555));
        // Registers this view so that text changes arrive in onValueChanged.
        editText.setClearEditTextLisener(this);
        if (icon != null) {
            // Compound drawables need explicit bounds; this uses the icon's minimum size, for
            // example 0,0 to 24,24 for a 24x24 icon.
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            editText.setCompoundDrawables(icon, null, null, null);
        }
        if (background != null) {
            editText.setBackgroundDrawable(background);
        }
        editText.setHint(hintText);

        // 回收数组资源
        a.recycle();
    }

    // ---------成员变量---------
    private ClearEditText editText;
    private Button searchButton;
    private LimitsMaxHeightListView listView;

    // 是否显示联想列表
    private boolean showWordsCutList = false;
    // 是否显示搜索按钮
    private boolean showButton = false;

    // 按钮的文字
    private CharSequence buttonText;
    // Hint
    private CharSequence hintText;
    // EditText背景
    private Drawable background;
    // EditText小图标
    private Drawable icon;
    // 按钮的背景
    private Drawable buttonBackground;
    // 按钮文字颜色
    private ColorStateList buttonTextColor;
    // EditText的字体颜色
    private ColorStateList editTextColor;
    // ListView 的最大高度
    private int listMaxHeight = 400;

    // ListView 数据源
    private List<T> searchResults = new ArrayList<T>();
    /**
     * adapter and dataSource are null-checked before every use, so typing with neither set only
     * clears searchResults.
     */
    private SearchShortcutAdapter<T> adapter;
    private SearchDataSource<T> dataSource;

    // ---------属性---------
    /**
     * 获取EditText内容Text
     */
    public String getText() {
        // Returns an empty string instead of null when the edit field is absent.
        if (editText != null)
            return editText.getText()
                .toString();
        return "";
    }

    // ---------方法---------
    /**
     * 当文本内容改变时
     */
    @Override
    public void onValueChanged(CharSequence s, int start, int before,
        int count) {
        // 清空列表
        if (searchResults != null)
            searchResults.clear();
        // editText的内容不为空时，调用回调函数获取数据源，刷新列表
        if (!TextUtils.isEmpty(s.toString()) && dataSource != null) {
            // An empty query skips the data source, so clearing the field leaves searchResults
            // empty. A null result from the data source also leaves the list empty.
            List<T> matches = dataSource.getAdapterData(s.toString());
            if (matches != null)
                searchResults.addAll(matches);
        }

        if (adapter != null)
            adapter.notifyDataSetChanged();
        // The list is made visible after every change when suggestions are enabled, even if no
        // matches were found.
        if (showWordsCutList && (listView != null))
            listView.setVisibility(View.VISIBLE);
    }

    /**
     * 设置hint
     */
    public void setHint(CharSequence text) {
        if (editText != null)
            editText.setHint(text);
    }

    // ---------事件监听---------

    public interface SearchDataSource<T extends SearchItem> {

        /**
         * Returns the suggestion items for the current query; a null return is treated as no
         * matches.
         */
        public List<T> getAdapterData(String query);

        public void onSearch(String query);
    }
}
