/*
 * Opening screen that first fetches the server base addresses and then decides whether to show a
 * three-image guide. initViews calls loadServerUrls. On success, that stores the core and
 * WebSocket addresses, starts the socket service if needed, and calls checkFirstLaunch; on error
 * it calls checkFirstLaunch with the addresses unchanged. checkFirstLaunch looks for a saved
 * setting and, if there is none, builds the pager pages and their dots. The enter button, shown
 * only on the last page, saves the setting so later launches skip the guide.
 */
package com.dratarex.app.yunyidoctor;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dratarex.app.c.ViewInjectable;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.helper.TitleBarConfig;
import com.dratarex.app.messaging2.ServiceUtils;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.SysConfig;
import com.dratarex.app.model.bean.ServerUrls;
import com.dratarex.app.service.SocketService;
import com.dratarex.app.util.ChatDao;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.ApiUrls;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 应用程序引导界面
 */
@ViewInjectable
@ContentView(R.layout.activity_guide)
@CustomTitleView(0)
public class GuideActivity extends BaseActivity {

    @ViewInject(R.id.vp)
    private ViewPager viewPager;
    @ViewInject(R.id.ll)
    private LinearLayout dotsContainer;
    @ViewInject(R.id.into)
    private Button enterButton;

    /**
     * Shared by every dot view: a 12dp square with 15dp left and right margins.
     */
    private LinearLayout.LayoutParams dotParams; // 底部小点的图片参数
    private List<ImageView> pageViews = new ArrayList<>();
    private int[] guideImages = new int[]{
            R.mipmap.guide1,
            R.mipmap.guide2,
            R.mipmap.guide3
    };
    private List<View> dotViews = new ArrayList<View>(); // 底部小点的集合
    private int currentPage = 0;
    private PageAdapter adapter = new PageAdapter();

    /**
     * Starts the socket service only when a user session exists and the service isn't already
     * running, so repeated calls don't start it twice.
     */
    private void startSocketServiceIfNeeded() {
        if (!ServiceUtils.isServiceRunning(this, "com.dratarex.app.service.SocketService") && AppContext.getUserSession() != null) {
            startService(new Intent(this, SocketService.class));
        }
    }

    private void setupGuidePages() {

        // Converts dp to pixels with the screen density. At density 2.0 a dot becomes 24 px square
        // with 30 px side margins.
        dotParams = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                12, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics()));
        dotParams.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                getResources().getDisplayMetrics()), 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                getResources().getDisplayMetrics()), 0);

        // Adds one page and one dot per image, so pager positions and dot indexes always line up;
        // the first dot then starts out focused.
        for (int i = 0; i < guideImages.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(guideImages[i]);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            pageViews.add(imageView);
            View dotView = new View(this);
            dotView.setBackgroundResource(R.mipmap.dot_normal);
            dotView.setLayoutParams(dotParams);
            dotsContainer.addView(dotView);
            dotViews.add(dotView);
        }
        dotViews.get(0).setBackgroundResource(R.mipmap.dot_focused);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    private void loadServerUrls() {
        HttpApi.CmsApi.getBaseSignDoctorUrl(new UploadCallback<String>() {
            @Override
            public void onError(String msg) {
                Log.e("tag", "getBaseSignDoctorUrl error=" + msg);
                checkFirstLaunch();
            }

            @Override
            public void onSuccess(String json) {
                // Both addresses are set and the next step runs only when parsing returns a
                // result; if the result is null, nothing further happens here.
                String data = ResponseParser.parseData(json);
                Log.e("tag", "data=" + data);
                ServerUrls serverUrls = ResponseParser.parseBaseUrl(data);
                if (serverUrls != null) {
                    Log.e("TAG", "--" + serverUrls.getCore());
                    ApiUrls.setServiceAddress(serverUrls.getCore());
                    ApiUrls.setWsAddress(serverUrls.getWebSocket());
                    startSocketServiceIfNeeded();
                    checkFirstLaunch();
                }
            }
        });
    }

    @Event(R.id.into)
    private void into(View view) {
        SysConfig sysConfig = new SysConfig();
        sysConfig.setIsFirst("0");
        ChatDao.getInstance().replaceSetting(sysConfig);
        startActivity(new Intent(this, WelcomeActivity.class));
        finish();
    }

    void checkFirstLaunch() {
        // If a setting is found, the activity finishes, opening WelcomeActivity only when isFirst
        // is "0". If no setting is found, the guide is built and shown.
        SysConfig sysConfig = ChatDao.getInstance().findSetting();
        if (sysConfig != null) {
            if (sysConfig.getIsFirst().equals("0")) {
                startActivity(new Intent(this, WelcomeActivity.class));
            }
            finish();
        } else setupGuidePages();
    }

    @Override
    public void initViews() {
        loadServerUrls();
    }

    @Override
    public TitleBarConfig getActivityHelper() {
        TitleBarConfig config = super.getActivityHelper();
        config.setFullScreen(true);
        return config;
    }


    /**
     * Serves the prebuilt ImageViews from pageViews. instantiateItem adds the stored view to the
     * pager and returns it as the key, and isViewFromObject matches by identity. destroyItem only
     * detaches the view, so the list keeps it for reuse.
     */
    private class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            if (pageViews == null) {
                return 0;
            } else {
                return pageViews.size();
            }
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Remembers which dot is focused so only that one is reset when the page changes.
         */
        private int lastPosition = 0;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            dotViews.get(lastPosition).setBackgroundResource(R.mipmap.dot_normal);
            dotViews.get(position).setBackgroundResource(R.mipmap.dot_focused);
            lastPosition = position;
            // The fixed index 2 is the last page only while guideImages holds three entries.
            enterButton.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
