/*
 * Shows a hospital's articles in a pull-to-refresh list split by category tabs, and opens a tapped
 * article in a web view. initViews reads the Caption and HospId extras, styles the list, then
 * setupLists builds both adapters and starts the category request. When categories arrive, the
 * first becomes selectedCategoryId and reload fetches the first page. After that, tab taps,
 * pull-down and pull-up drive reload or loadMore, and both end in loadArticles appending to the
 * shared articles list the adapter shows. The paging state (pageIndex, pageSize and the refresh
 * view's has-more flag) is shared by reload, loadMore and loadArticles.
 */
package com.dratarex.app.modules.home;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.util.TimeUtil;
import com.dratarex.app.adapter.SubscribeAdapter;
import com.dratarex.app.tabmenu.TabMenuAdapter;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.Article2;
import com.dratarex.app.model.MenuItem2;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.ApiUrls;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.modules.wv2.WebViewActivity;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.horizontallistview.widget.HorizontalListView;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.components.refreshview.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.refreshlayout_hosp_dingyue)
public class HospDingyueActivity extends BaseActivity {

    @ViewInject(R.id.tv_caption)
    private TextView captionText;

    //刷新列表的控件
    @ViewInject(R.id.refreshview_listview)
    private RefreshListView refreshListView;

    /**
     * Inner ListView taken from refreshListView in initViews; it receives the article adapter and
     * the item click listener.
     */
    private ListView listView;

    //适配器
    private SubscribeAdapter listAdapter;

    //滑动tab名字
    @ViewInject(R.id.menu_items)
    private HorizontalListView menuList;

    private TabMenuAdapter menuAdapter;

    /**
     * Both lists are handed to their adapters by reference, so they are cleared and refilled in
     * place and followed by notifyDataSetChanged rather than replaced.
     */
    private List<MenuItem2> categories = new ArrayList<MenuItem2>();
    private List<Article2> articles = new ArrayList<Article2>();

    /**
     * Category whose articles are listed; set from the first fetched category, then by tab taps,
     * and sent as a string to fetchHosArticles.
     */
    private int selectedCategoryId;
    private int hospId;


    @Override
    public void initViews() {
        CharSequence title = getStringExtra("Caption");
        captionText.setText(title);


        // Hospital id from the launching intent; fetchCategories gets an empty string when it is
        // zero or less, while fetchHosArticles always gets the raw int.
        hospId = getIntExtra("HospId");
        listView = refreshListView.getRefreshableView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setDividerHeight(0);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        listView.setDivider(this.getResources().getDrawable(R.color.pagebj));
        // The height is set after setDivider because setDivider replaces the divider height with
        // the drawable's own, so the earlier zero does not stay.
        listView.setDividerHeight(5);


        setupLists();
    }

    private void setupLists() {
        // No articles are requested here; the first article load happens only once this request
        // returns a non-empty category list.
        loadCategories();
        this.menuAdapter = new TabMenuAdapter(getBaseContext(), categories, new TabMenuAdapter.OnTabSelectedListener() {
            @Override
            public void onClick(Object data, int index) {
                MenuItem2 category = (MenuItem2) data;
                selectedCategoryId = category.getCategoryId();
                // Clears and redraws at once so the old category's rows vanish before the new page
                // arrives; reload clears again and resets paging to the first page.
                articles.clear();
                listAdapter.notifyDataSetChanged();
                reload("");
            }
        });
        menuList.setAdapter(menuAdapter);


        listAdapter = new SubscribeAdapter(this.getBaseContext(),
                articles);
        listView.setAdapter(listAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Rows map to articles by position; each opens WebViewActivity with the load-type
                // extra and the CMS detail URL built from the article id.
                Article2 art = articles.get(position);

                if (art != null) {
                    Intent intent = new Intent(HospDingyueActivity.this,
                            WebViewActivity.class);
                    putIntExtra(intent,
                            "WEBVIEW_LOAD_TYPE",
                            0);
                    putStringExtra(intent,
                            "WEBVIEW_LOAD_URL", ApiUrls.CmsUrls.getCmsDetailUrl(art.getArticleId()));
                    startActivity(intent);
                }
            }
        });

        refreshListView.setOnRefreshListener(new RefreshBase.RefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(RefreshBase<ListView> refreshView) {
                reload("");
            }

            @Override
            public void onPullUpToRefresh(RefreshBase<ListView> refreshView) {
                loadMore();
            }
        });

        // Enables pull-up so onPullUpToRefresh can call loadMore for the next page.
        refreshListView.setPullLoadEnabled(true);

        refreshListView.setLastUpdatedLabel(TimeUtil.getNowTime());

    }

    private void loadCategories() {

        // On success the parsed categories replace the tab list and the first is selected and
        // loaded; an empty list changes nothing, leaving tabs and articles as they were. Errors
        // are logged and toasted.
        HttpApi.fetchCategories(hospId > 0 ? String.valueOf(hospId) : "",  new UploadCallback<String>() {
            @Override
            public void onError(String err) {
                Log.e("LodCategoryErro", String.valueOf(err));
                showToast(err);
            }

            @Override
            public void onSuccess(String json) {


                List<MenuItem2> list = ResponseParser.parseArticleCategories(json);
                if (list.size() > 0) {
                    selectedCategoryId = list.get(0).getCategoryId();
                    categories.clear();
                    categories.addAll(list);
                    menuAdapter.notifyDataSetChanged();

                    reload("");
                }

            }
        });
    }

    /**
     * Requests page pageIndex of size pageSize for the current hospital and category and appends
     * the result, so starting over needs pageIndex reset and articles cleared first, as reload
     * does.
     */
    private void loadArticles() {

        HttpApi.fetchHosArticles( hospId,
                String.valueOf(selectedCategoryId), pageIndex, pageSize, new UploadCallback<String>() {
                    @Override
                    public void onError(String error) {
                        Log.e("LodPayRecordErro",error);
                    }

                    @Override
                    public void onFinished() {
                        // Ends both pull states in one place, whichever pull started the request,
                        // and stamps the last-updated time.
                        refreshListView.onPullDownRefreshComplete();
                        refreshListView.onPullUpRefreshComplete();
                        refreshListView.setLastUpdatedLabel(TimeUtil.getNowTime());
                    }

                    @Override
                    public void onSuccess(String json) {
                        List<Article2> list = ResponseParser.parseHospitalArticles(json);
                        // pageIndex advances on any non-null reply, even an empty one. A full page
                        // keeps has-more on; a short or empty page turns it off. With pageSize 10,
                        // 10 rows allow another pull-up and 7 rows stop it. A null list leaves the
                        // flag unchanged.
                        if (list != null) {
                            pageIndex++;
                            if (list.size() > 0) {
                                articles.addAll(list);
                                listAdapter.notifyDataSetChanged();

                                if (list.size() == pageSize) {
                                    refreshListView.setHasMoreData(true);
                                    return;
                                }
                            }
                            refreshListView.setHasMoreData(false);
                        }
                    }
                }
        );
    }


    public void loadMore() {
        // Fetches only while the has-more flag is set, so a pull-up after a short page sends no
        // request.
        if (refreshListView != null && refreshListView.isHasMoreData()) {
            loadArticles();
        }
    }

    /**
     * Restarts paging for the current category: re-arms has-more, resets pageIndex, empties and
     * redraws the list, then loads.
     */
    public void reload(String questionTitle) {
        if (refreshListView != null) {
            refreshListView.setHasMoreData(true);
        }
        pageIndex = 0;
        articles.clear();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        // Articles were just cleared, so this always sets pageNumber to 0.
        pageNumber = articles.size();

        loadArticles();
    }

}
