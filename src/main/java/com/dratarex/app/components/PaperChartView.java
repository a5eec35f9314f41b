/*
 * Pages through monthly earnings line charts using a ViewPager backed by three reusable LineChart
 * views, starting on page 98. When a page is selected, the slide direction is worked out from the
 * previous page. Sliding left moves recordOffset one step further back and sliding right moves it
 * forward, never past 0. The data for that offset is then requested from HttpApi and drawn into
 * the chart at position % 3. Only the latest request's response is used, and after a successful
 * draw OnLoadedListener gets the offset that was requested.
 */
package com.dratarex.app.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.dratarex.app.model.StatPoint;
import com.dratarex.app.util.FormatUtils;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;

import java.util.ArrayList;
import java.util.List;

public class PaperChartView extends LinearLayout {


    private Typeface chartTypeface;
    private ViewPager chartPager;
    private ViewListPagerAdapter<LineChart> chartAdapter;
    /**
     * 0 is the newest range; each left slide subtracts 1 and a right slide adds 1 back up to 0.
     */
    private int recordOffset = 0;
    /**
     * Starting page and, afterwards, the last selected page; it is compared with each new page to
     * find the direction and reloaded by reloadCurrentPage.
     */
    private int lastPage = 98;
    /**
     * Reset to NO_SILDE after each offset update, so a stale direction is never applied twice.
     */
    private SlideDirection slideDirection = SlideDirection.NO_SILDE;
    private OnLoadedListener loadListener;
    private TextView captionView;
    /**
     * Incremented for every request; a callback whose captured id no longer matches belongs to an
     * older request and is dropped.
     */
    private int loadRequestId = 0;

    public PaperChartView(Context context) {
        this(context, null);
    }

    public PaperChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaperChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        LayoutInflater.from(context).inflate(R.layout.layout_paperchart, this);

        chartPager = (ViewPager) findViewById(R.id.viewpager_paperchart);
        captionView = (TextView) findViewById(R.id.tv_chartcaption);

        chartTypeface = Typeface.createFromAsset(getContext().getAssets(), "OpenSans-Bold.ttf");

        initCharts(context);
    }

    private void updateSlideDirection(int index) {
        // Example: lastPage 98 and index 97 give LEFT and lastPage becomes 97. An equal index
        // keeps the earlier direction, which is NO_SILDE after each update, so the offset stays
        // the same.
        if (index > lastPage) {
            slideDirection = SlideDirection.RIGHT;
        } else if (index < lastPage) {
            slideDirection = SlideDirection.LEFT;
        }

        lastPage = index;
    }



    /**
     * 初始化折线
     */
    private void initCharts(Context context) {
        LineChart[] charts = new LineChart[3];
        for (int i = 0; i < 3; i++) {
            // Every chart shares the same setup; loadChartData picks one by position % 3.
            charts[i] = createChart(context, Color.parseColor("#25B9F0"));
        }

        this.chartAdapter = new ViewListPagerAdapter<>(charts);

        setupPager();
    }


    /**
     * 绑定图表数据
     */
    private void renderChart(final LineChart chart, LineData lineData, final List<StatPoint> records) {

        // Chart x values are list indexes, so the value is cut to an int and mapped to that
        // point's month label. With 6 points, 2.0 gives the third label and 6.0 gives "".
        chart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                Log.e("g",String.valueOf(value));
                int realIndex = (int) value;
                if (realIndex < records.size()) {
                    return getMonthLabels(records)[realIndex];
                } else {
                    return "";
                }
            }
        });

        // Left-axis labels use the same number formatting as the value labels, without the
        // currency sign.
        chart.getAxisLeft().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return FormatUtils.formatFloat(value);
            }
        });


        chart.getXAxis().a(records.size(), true);

        // set data
        chart.setData(lineData);
        // Redraws with the new data.
        chart.invalidate();

        chart.getLegend().c(false);
        chart.a(1500, Easing.EasingOption.EaseInBounce);
    }

    private String[] getMonthLabels(List<StatPoint> points) {
        String[] labels = new String[points.size()];
        for (int i = 0; i < points.size(); i++) {
            // A month outside 1 to 12 turns into an empty string, so its label is just "月".
            labels[i] = monthToChinese(points.get(i).getMonth()) + "月";
        }

        return labels;
    }

    /**
     * 绑定数据
     */
    private LineData buildDataSet(final List<StatPoint> points) {

        // Lists each distinct year once. Example: years A, A, B give "A年、B年" after the trailing
        // "、" is cut. An empty list leaves the caption empty.
        String caption = "";
        for (int i = 0; i < points.size(); i++) {
            String year = String.valueOf(points.get(i).getYear());
            if (caption.indexOf(year) < 0) {
                caption += year + "年、";
            }
        }

        if (caption.length() > 0) {
            caption = caption.substring(0, caption.length() - 1);
        }


        // Each entry's x is its index in the list, which lets the x-axis formatter in renderChart
        // look the label back up.
        ArrayList<Entry> values = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            float val = points.get(i).getValue();
            values.add(new Entry(i, val));
        }

        // The caption view and the data set label both use the year list plus a fixed suffix; an
        // empty list leaves only the suffix.
        captionView.setText(caption + "收益图表");
        LineDataSet set = new LineDataSet(values, caption + "收益图表");
        set.d(1.5f);
        set.c(4f);
        set.b(false);
        set.c(Color.WHITE);
        set.h(Color.parseColor("#fff000"));
        set.a(Color.WHITE);
        set.a(true);
        set.d(Color.WHITE);
        set.a(10f);
        set.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Each point's value label is the formatted number with a leading "￥".
                return "￥" + FormatUtils.formatFloat(value);
            }
        });

        LineData data = new LineData(set);
        data.b();

        return data;
    }

    private void setupPager() {
        if (chartPager != null) {
            chartPager.setAdapter(chartAdapter);
            // The first page is set before the listener is added, so no load starts here; the
            // first load has to come from reloadCurrentPage.
            chartPager.setCurrentItem(lastPage);
            chartPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // The direction must be updated before the offset, because updateRecordOffset
                    // reads it.
                    updateSlideDirection(position);
                    updateRecordOffset(position);

                    loadChartData(position);
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });
        }
    }

    /**
     * 更新记录偏移值
     */
    private void updateRecordOffset(int position) {

        if (slideDirection == SlideDirection.RIGHT) {
            if (recordOffset < 0) {
                // Example: from -2 a right slide gives -1; from 0 it stays 0 and a toast says
                // these are already the latest records; a left slide from -2 gives -3.
                recordOffset++;
            } else {
                recordOffset = 0;
                Toast.makeText(getContext(), "已是最新记录", Toast.LENGTH_SHORT).show();
            }
        } else if (slideDirection == SlideDirection.LEFT) {
            recordOffset--;
        }

        slideDirection = SlideDirection.NO_SILDE;
    }



    /**
     * 加载数据
     */
    private synchronized void loadChartData(final int position) {

        // Page 98 uses charts[2] and page 97 uses charts[1], so the three charts rotate as the
        // user slides.
        final LineChart chart = chartAdapter.getViews()[position % chartAdapter.getViews().length];
        chart.setNoDataText("加载中...");
        chart.u();
        // The caption is cleared until a successful response writes a new one.
        captionView.setText("");
        final int requestId = ++loadRequestId;
        // The id and offset are captured now, so later slides neither change which response counts
        // as current nor which offset is reported.
        final int requestOffset = recordOffset;
        HttpApi.fetchEarningCharts(requestOffset, new UploadCallback<String>() {
            // On error the chart shows a failure text and onLoaded is not called.
            @Override
            public void onError(String msg) {
                if (requestId != loadRequestId) {
                    return;
                }
                chart.setNoDataText("加载失败");
                chart.invalidate();
            }

            @Override
            public void onSuccess(String arg) {
                if (requestId != loadRequestId) {
                    return;
                }
                List<StatPoint> points = ResponseParser.parseMonthlyStatistics(arg);

                // A null parse result leaves the chart on its loading text and skips the listener;
                // an empty list is still drawn and reported.
                if (points != null) {
                    LineData lineData = buildDataSet(points);
                    lineData.setValueTypeface(chartTypeface);
                    renderChart(chart, lineData, points);

                    if (loadListener != null) {
                        // Reports the offset that was sent with this request.
                        loadListener.onLoaded(requestOffset);
                    }

                }

            }
        });

    }

    /**
     * 月份的汉字形式
     */
    private String monthToChinese(int month) {
        String monthLabel = "";
        if (month == 1) {
            monthLabel = "一";
        } else if (month == 2) {
            monthLabel = "二";
        } else if (month == 3) {
            monthLabel = "三";
        } else if (month == 4) {
            monthLabel = "四";
        } else if (month == 5) {
            monthLabel = "五";
        } else if (month == 6) {
            monthLabel = "六";
        } else if (month == 7) {
            monthLabel = "七";
        } else if (month == 8) {
            monthLabel = "八";
        } else if (month == 9) {
            monthLabel = "九";
        } else if (month == 10) {
            monthLabel = "十";
        } else if (month == 11) {
            monthLabel = "十一";
        } else if (month == 12) {
            monthLabel = "十二";
        }

        return monthLabel;
    }


    /**
     * 创建一个线型图
     */
    public LineChart createChart(Context context, int color) {
        LineChart chart = new LineChart(context);

        chart.getDescription().c(false);
        chart.setDescription(null);
        // Shown until data arrives, and shown again at the start of each load.
        chart.setNoDataText("加载中...");
        chart.setNoDataTextColor(Color.WHITE);

        chart.setDrawGridBackground(false);
        chart.getXAxis().a(false);
        chart.getXAxis().b(false);
        chart.getXAxis().d(Color.WHITE);

        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getAxisLeft().a(false);
        chart.getAxisLeft().e(true);
        chart.getAxisLeft().b(true);
        chart.getAxisLeft().a(Color.WHITE);
        chart.getAxisLeft().e(Color.WHITE);
        chart.getAxisLeft().d(Color.WHITE);
        chart.getAxisLeft().d(true);
        chart.getAxisLeft().e(1.5f);
        chart.getAxisLeft().a(1.5f);

        // 设置手势滑动事件
        chart.setTouchEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(true);
        chart.setBackgroundResource(R.drawable.drawable_chartshap);

        chart.getAxisRight().c(false);
        chart.invalidate();

        return chart;
    }

    /**
     * Loads the chart for lastPage with the current recordOffset without moving it; this is how
     * the first page gets its data.
     */
    public void reloadCurrentPage() {

        this.loadChartData(lastPage);
    }

    /**
     * Only one listener is kept; a later call replaces it and null stops the notifications.
     */
    public void setPaperChartViewListener(OnLoadedListener listener) {
        this.loadListener = listener;
    }

    public interface OnLoadedListener {
        /**
         * Receives the offset sent with the request that just finished drawing.
         */
        void onLoaded(int recordOffset);
    }

    /**
     * NO_SILDE marks that no new slide has been seen since the last offset update.
     */
    enum SlideDirection {
        RIGHT, LEFT, NO_SILDE;
    }
}
