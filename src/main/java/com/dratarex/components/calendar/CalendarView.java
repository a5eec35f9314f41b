/*
 * A date picker widget in which a three-card ViewPager shows months, header buttons step the month
 * or year, and a grid swaps in to pick a month, a year or a birth decade. The constructor inflates
 * the layout, looks up the child views, then wires every listener and the pager in initCards. Each
 * page change records a slide direction in onPageChanged before updateCards asks the card at
 * position modulo 3 to slide. The grid adapter shares yearMonthList with this view, so refilling
 * that list and notifying the adapter redraws the grid. The select button hands a date to a
 * registered CalendarViewListener.
 */
package com.dratarex.components.calendar;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import generated.app.res.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 日历选择器
 */
public class CalendarView extends LinearLayout implements CalendarCard.CalendarCardListener {

    /**
     * Direction of the last page change; onPageChanged sets it and updateCards applies it and
     * resets it.
     */
    enum SlideDirection {
        RIGHT, LEFT, NO_SILDE
    }

    /**
     * Pager page that the view starts on and currently shows; modulo the card count it picks the
     * active card, so 498 maps to card 0.
     */
    private int currentPosition = 498;
    /**
     * Backing list shared by reference with yearMonthAdapter, so clearing and refilling it here
     * changes what the grid shows.
     */
    private List<YearMonthItem> yearMonthList = new ArrayList<>();
    /**
     * 0 makes the grid list months and 1 makes it list years; OnSelectedDate uses it to decide
     * whether the picked value is set as month or year.
     */
    private int pickerMode = 0;
    /**
     * When true, every year list built by createYearItems starts with decade shortcut items.
     */
    private boolean birthdayMode = false;

    private SlideDirection slideDirection = SlideDirection.NO_SILDE;
    private ImageButton preYearButton, nextYearButton, preMonthButton, nextMonthButton;
    private LinearLayout dateTimeLayout;
    private TextView currentMonthView, currentYearView, tipsView;
    private YearMonthAdapter yearMonthAdapter;
    private GridView yearMonthGrid;
    private ViewPager viewPager;
    private Button todayButton, selectButton;
    /**
     * Filled lazily from the pager adapter; stays null until a page change or a year action
     * fetches it.
     */
    private CalendarCard[] cards;
    private ViewArrayPagerAdapter<CalendarCard> pagerAdapter;
    private CalendarViewListener calendarViewListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating into this view comes first because every findViewById below searches the
        // inflated children.
        LayoutInflater.from(context).inflate(R.layout.cp_components_calendarview, this);
        preYearButton = (ImageButton) findViewById(R.id.btnPreYear);
        currentYearView = (TextView) findViewById(R.id.tvCurrentYear);
        nextYearButton = (ImageButton) findViewById(R.id.btnNextYear);
        preMonthButton = (ImageButton) findViewById(R.id.btnPreMonth);
        currentMonthView = (TextView) findViewById(R.id.tvCurrentMonth);
        nextMonthButton = (ImageButton) findViewById(R.id.btnNextMonth);
        todayButton = (Button) findViewById(R.id.btnToday);
        tipsView = (TextView) findViewById(R.id.tv_tips);
        yearMonthGrid = (GridView) findViewById(R.id.cg_yearmonth);
        viewPager = (ViewPager) findViewById(R.id.vp_calendar);
        dateTimeLayout = (LinearLayout) findViewById(R.id.ll_datetime);
        selectButton = (Button) findViewById(R.id.btn_select);

        // Runs last so the listeners are attached to views that were already looked up.
        initCards(context);
    }

    /**
     * Returns one plain item per year from startYear to endYear inclusive, preceded in birthday
     * mode by eight decade shortcuts; for 1980 to 1989 in birthday mode the list holds 8 + 10 = 18
     * items, with the shortcuts staying on top.
     */
    private List<YearMonthItem> createYearItems(int startYear, int endYear) {
        List<YearMonthItem> items = new ArrayList<>();
        // Shortcuts are marked during so a click refreshes the list instead of selecting a year;
        // the first one is the default item that restores the full year range.
        if (birthdayMode) {
            YearMonthItem yearItem = new YearMonthItem();
            yearItem.setValue("默认");
            yearItem.setType(YearMonthItem.YEAR);
            yearItem.setDuring(true);
            yearItem.setIsDefault(true);
            items.add(yearItem);
            // Five passes, with i taking 50, 60, 70, 80 and 90; for i = 80 the during value is
            // parsed from "19" + "80", giving 1980.
            for (int i = 50; i <= 90; i += 10) {
                yearItem = new YearMonthItem();
                yearItem.setValue(String.valueOf(i) + "后");
                yearItem.setType(YearMonthItem.YEAR);
                yearItem.setDuring(true);
                yearItem.setDuringValue(Integer.valueOf("19" + String.valueOf(i)));
                items.add(yearItem);
            }
            yearItem = new YearMonthItem();
            yearItem.setValue("00后");
            yearItem.setType(YearMonthItem.YEAR);
            yearItem.setDuring(true);
            yearItem.setDuringValue(2000);
            items.add(yearItem);

            yearItem = new YearMonthItem();
            yearItem.setValue("10后");
            yearItem.setType(YearMonthItem.YEAR);
            yearItem.setDuring(true);
            yearItem.setDuringValue(2010);
            items.add(yearItem);
        }
        // An end year before the start year adds no plain years.
        for (int tmpYear = startYear; tmpYear <= endYear; tmpYear++) {
            YearMonthItem yearItem = new YearMonthItem();
            yearItem.setValue(String.valueOf(tmpYear));
            yearItem.setType(YearMonthItem.YEAR);
            items.add(yearItem);
        }
        return items;
    }

    /**
     * Switches from the grid back to the calendar; each check only changes a view whose visibility
     * differs.
     */
    private void showDateView() {
        if (yearMonthGrid != null && dateTimeLayout != null) {
            if (yearMonthGrid.getVisibility() == VISIBLE) {
                yearMonthGrid.setVisibility(GONE);
            }
            if (dateTimeLayout.getVisibility() == GONE) {
                dateTimeLayout.setVisibility(VISIBLE);
            }
        }
    }

    public void setCalendarViewListener(CalendarViewListener calendarViewListener) {
        this.calendarViewListener = calendarViewListener;
    }

    /**
     * 初始化日历卡片及各按钮、年月列表的点击事件
     */
    private void initCards(Context context) {
        // The calendar is shown and the grid hidden from the start.
        yearMonthGrid.setVisibility(GONE);
        dateTimeLayout.setVisibility(VISIBLE);
        // Three cards are reused across all pager pages; every card lookup in this class takes the
        // position modulo this length.
        final CalendarCard[] views = new CalendarCard[3];
        for (int i = 0; i < 3; i++) {
            views[i] = new CalendarCard(context, this);
        }
        pagerAdapter = new ViewArrayPagerAdapter<>(views);
        preMonthButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving the pager fires onPageSelected, which records the slide direction and
                // slides the matching card.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                showDateView();
            }

        });
        nextMonthButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                showDateView();
            }

        });
        todayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the card array has been fetched there is no active card, so before any
                // page change or year action this button only restores the calendar view.
                if (cards != null) {
                    int pos = currentPosition % cards.length;
                    cards[pos].goToToday();
                    // Direct card changes leave no slide direction pending.
                    slideDirection = SlideDirection.NO_SILDE;
                }
                showDateView();
            }
        });
        selectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A date is reported only when CardListenerHolder.listener is set; otherwise a
                // short tip is shown instead.
                if (CardListenerHolder.listener != null) {
                    if (calendarViewListener != null) {
                        calendarViewListener.onGetDate(CardListenerHolder.date);
                    }
                } else {
                    showTips("请选择日期");
                }

            }
        });
        currentMonthView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 0 fills the grid with the months 1 to 12.
                pickerMode = 0;
                showYearMonthView();
            }
        });
        currentYearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 1 fills the grid with the years from 1900 to the current year.
                pickerMode = 1;
                showYearMonthView();
            }
        });
        preYearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fetches the shared cards on first use so the active card can be addressed.
                if (cards == null) {
                    cards = pagerAdapter.getViews();
                }
                int pos = currentPosition % cards.length;
                // -1 here and 1 in the next-year handler step the active card one year back or
                // forward.
                cards[pos].setYear(-1);
                slideDirection = SlideDirection.NO_SILDE;
                showDateView();
            }
        });
        nextYearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cards == null) {
                    cards = pagerAdapter.getViews();
                }
                int pos = currentPosition % cards.length;
                cards[pos].setYear(1);
                slideDirection = SlideDirection.NO_SILDE;
                showDateView();
            }
        });

        // The adapter holds the same list object as yearMonthList, which is why later clear and
        // addAll calls on that field reach the grid.
        yearMonthAdapter = new YearMonthAdapter(yearMonthList);
        yearMonthGrid.setAdapter(yearMonthAdapter);
        yearMonthAdapter.setMonthYearAdapterListener(new YearMonthListener<YearMonthItem>() {
            @Override
            public void OnRefreshDate(YearMonthItem item, int position) {
                // Only during items refresh the list; the default item restores 1900 to the
                // current year, and any other lists ten years from its decade start, for example
                // 2000 to 2009.
                if (item.isDuring()) {
                    if (item.getType() == YearMonthItem.YEAR) {
                        yearMonthList.clear();
                        if (item.isDefault()) {
                            yearMonthList.addAll(createYearItems(1900, new CalendarDate().year));
                        } else {
                            yearMonthList.addAll(createYearItems(item.getDuringValue(), item.getDuringValue() + 9));
                        }
                        yearMonthAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void OnSelectedDate(YearMonthItem item, int position) {
                if (cards == null) {
                    cards = pagerAdapter.getViews();
                }
                // Parses the item label, so it relies on the label being numeric; decade labels
                // are during items and are routed to OnRefreshDate instead.
                int value = Integer.valueOf(item.getValue());
                // With currentPosition 499 and three cards, the month or year goes to card 1.
                if (pickerMode == 0) {
                    cards[currentPosition % cards.length].setCurrentMonth(value);
                }
                if (pickerMode == 1) {
                    cards[currentPosition % cards.length].setCurrentYear(value);
                }
                slideDirection = SlideDirection.NO_SILDE;
                showDateView();
            }
        });
        // Pager setup follows the adapter creation above, because setupPager installs pagerAdapter
        // on the ViewPager.
        setupPager();
    }

    /**
     * Callbacks from grid cells: OnRefreshDate for during items, OnSelectedDate for all others.
     */
    protected interface YearMonthListener<YearMonth> {
        void OnRefreshDate(YearMonth item, int position);

        void OnSelectedDate(YearMonth item, int position);
    }

    /**
     * Grid adapter reading the list it was given, so changes to that list appear after
     * notifyDataSetChanged.
     */
    private class YearMonthAdapter extends BaseAdapter {

        private YearMonthListener<YearMonthItem> monthYearListener;

        private List<YearMonthItem> items;

        public YearMonthAdapter(List<YearMonthItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View _convertView = null;
            ViewHolder holder;
            // Reuses a recycled cell and its holder when one is passed in, inflating a new cell
            // only otherwise.
            if (convertView == null) {
                holder = new ViewHolder();
                _convertView = LayoutInflater.from(getContext()).inflate(R.layout.cp_components_calendar_yearmonth, null);
                holder.yearMonthText = (TextView) _convertView.findViewById(R.id.tv_yearmonth);
                holder.selectLayout = (LinearLayout) _convertView.findViewById(R.id.ll_date_select);
                _convertView.setTag(holder);
            } else {
                _convertView = convertView;
                holder = (ViewHolder) _convertView.getTag();
            }
            // During items other than the default are drawn orange; plain years, months and the
            // default item use the remark colour.
            if (items.get(position).isDuring() && !items.get(position).isDefault()) {
                holder.yearMonthText.setTextColor(getResources().getColor(R.color.cp_orange));
            } else {
                holder.yearMonthText.setTextColor(getResources().getColor(R.color.cp_remark));
            }
            holder.yearMonthText.setText(items.get(position).getValue());
            // The click listener is replaced on every bind so it captures this cell's current
            // position.
            holder.selectLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!items.get(position).isDuring()) {
                        if (monthYearListener != null) {
                            monthYearListener.OnSelectedDate(items.get(position), position);
                        }
                    } else {
                        if (monthYearListener != null) {
                            monthYearListener.OnRefreshDate(items.get(position), position);
                        }
                    }
                }
            });
            return _convertView;
        }

        public void setMonthYearAdapterListener(YearMonthListener<YearMonthItem> monthYearListener) {
            this.monthYearListener = monthYearListener;
        }

        class ViewHolder {
            private TextView yearMonthText;
            private LinearLayout selectLayout;
        }
    }

    /**
     * Takes effect the next time a year list is built, so it only shapes lists created after the
     * call.
     */
    public void setUserBirthday(boolean birthday) {
        this.birthdayMode = birthday;
    }

    private void showTips(String tips) {
        if (tipsView != null) {
            tipsView.setVisibility(VISIBLE);
            tipsView.setText(tips);
            tipsView.bringToFront();
            // The Handler posts to the calling thread's looper and hides the tip 1000 ms later;
            // each call schedules its own hide.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipsView.setVisibility(GONE);
                }
            }, 1000);
        }
    }

    /**
     * Hides the calendar, shows the grid and fills it for the current pickerMode.
     */
    private void showYearMonthView() {
        if (yearMonthGrid != null && dateTimeLayout != null) {
            yearMonthGrid.setVisibility(VISIBLE);
            dateTimeLayout.setVisibility(GONE);
            refreshYearMonthList();
        }
    }

    /**
     * Fetches the card array, slides the card for the new page by the recorded direction, then
     * resets the direction so it is not applied again.
     */
    private void updateCards(int position) {
        cards = pagerAdapter.getViews();
        if (slideDirection == SlideDirection.RIGHT) {
            cards[position % cards.length].slideRight();
        } else if (slideDirection == SlideDirection.LEFT) {
            cards[position % cards.length].slideLeft();
        }
        slideDirection = SlideDirection.NO_SILDE;
    }

    private void refreshYearMonthList() {
        yearMonthList.clear();
        // Any mode other than 0 or 1 leaves the grid empty.
        if (pickerMode == 0) {
            yearMonthList.addAll(getMonthList());
        }
        if (pickerMode == 1) {
            yearMonthList.addAll(createYearItems(1900, new CalendarDate().year));
        }
        yearMonthAdapter.notifyDataSetChanged();
    }

    @Override
    public void changeDate(CalendarDate date) {
        // Card callback on a date change; only the month header text is updated here.
        currentMonthView.setText(String.valueOf(date.getMonth()));
    }

    @Override
    public void clickDate(CalendarDate date, TouchPoint point) {
        // A tapped date is shown as a one-second tip using its string form.
        showTips(date.toString());
    }

    @Override
    public void onInitCalendar(CalendarDate date) {
        // Sets both header texts from the card's initial date, skipping any header view that is
        // null.
        if (currentMonthView != null) {
            currentMonthView.setText(String.valueOf(date.getMonth()));
        }
        if (currentYearView != null) {
            currentYearView.setText(String.valueOf(date.getYear()));
        }
    }

    private void setupPager() {
        if (viewPager != null) {
            viewPager.setAdapter(pagerAdapter);
            // Opens on currentPosition, the same value onPageChanged compares against when the
            // first page change arrives.
            viewPager.setCurrentItem(currentPosition);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float
                        positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // onPageChanged must run first because it compares the new position with the
                    // old currentPosition to choose the direction that updateCards then applies.
                    onPageChanged(position);
                    updateCards(position);
                }
            });
        }
    }

    private void onPageChanged(int position) {
        // Moving from 498 to 499 sets RIGHT and moving to 497 sets LEFT; an equal position keeps
        // the previous direction.
        if (position > currentPosition) {
            slideDirection = SlideDirection.RIGHT;
        } else if (position < currentPosition) {
            slideDirection = SlideDirection.LEFT;
        }
        currentPosition = position;
    }

    /**
     * Builds twelve month items labelled 1 to 12, none of them during.
     */
    private List<YearMonthItem> getMonthList() {
        List<YearMonthItem> items = new ArrayList<>();
        for (int i = 1; i < 13; i++) {
            YearMonthItem monthItem = new YearMonthItem();
            monthItem.setValue(String.valueOf(i));
            monthItem.setType(YearMonthItem.MONTH);
            items.add(monthItem);
        }
        return items;
    }

    /**
     * Grid cell model: value is the shown label, during marks decade and default items that
     * refresh the list, and duringValue holds a decade's first year.
     */
    private class YearMonthItem {
        public static final int YEAR = 0;
        public static final int MONTH = 1;
        private String value;
        private int type;
        private boolean during;
        private int duringValue;
        private boolean isDefault;

        public int getDuringValue() {
            return duringValue;
        }

        public int getType() {
            return type;
        }

        public String getValue() {
            return value;
        }

        public boolean isDefault() {
            return isDefault;
        }

        public boolean isDuring() {
            return during;
        }

        public void setDuring(boolean during) {
            this.during = during;
        }

        public void setDuringValue(int duringValue) {
            this.duringValue = duringValue;
        }

        public void setIsDefault(boolean isDefault) {
            this.isDefault = isDefault;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Receives the date reported when the select button is pressed.
     */
    public interface CalendarViewListener {
        void onGetDate(CalendarDate date);
    }
}
