/*
 * Links an array of tab views to an array of fragment classes of equal length and shows one
 * fragment per tab in a single container. Setup must call setContainerId and bind before setTabs,
 * which checks both and installs click listeners that route into onTabSelected. onTabSelected
 * first asks the optional listener for permission. On the first selection it replaces the
 * container's content; after that it hides the current fragment and shows or adds the target
 * through FragmentSwitcher. The current fragment and selected index are kept in shared fields.
 */
package com.dratarex.app.components;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

/**
 * tab+fragment管理器
 * <p/>
 * 数据、初始化需要手动设置
 * 管理fragment互相跳转
 * 选中tab
 */
public class TabFragmentController {

    private FragmentManager fragmentManager; // 管理fragment
    /**
     * -1 means unset; setTabs rejects any negative id.
     */
    private int containerId = -1;//fragment容器id

    private FragmentTab[] tabs; // 所有的tab选项卡
    private Class<? extends Fragment>[] fragmentClasses; // 所有的fragment
    /**
     * Stays -1 until the first successful selection; onTabSelected uses that to choose replace
     * over hide/show.
     */
    private int selectedIndex = -1; // 所有tab中被选中的tab
    /**
     * The fragment that FragmentSwitcher treats as visible and hides on the next switch.
     */
    private Fragment currentFragment;//当前停留的fragment

    private TabChangeListener listener;

    /**
     * tab切换接口
     */
    public interface TabChangeListener {
        /**
         * 切换底部项目之前
         * 回调用于控制不能切换的按钮灰色
         *
         * @param currentIndex 当前点击切换的底部项目标记
         * @return 是否允许此控制器继续切换功能
         */
        public boolean boforeItemChangedItemEnable(int currentIndex);

        /**
         * items的enable值通知
         *
         * @param currentTabEnable 底部item的enable值
         */
        public void controlItemEnable(boolean currentTabEnable);

        /**
         * 切换item被选中以后回调，一般用于切换title文字，传递title文字
         *
         * @param lastIndex 上一个选中的item标记
         * @param current   被切换上的item标记
         * @param tabText   当前被选中的item内容
         */
        public void onItemChanged(int lastIndex, int current, String tabText);
    }

    /**
     * 设置切换tab切换时所用的容器
     *
     * @param containerId
     * @return
     * @see android.support.v4.app.FragmentTransaction#add(int, android.support.v4.app.Fragment,
     * String)
     */
    public TabFragmentController setContainerId(int containerId) {
        this.containerId = containerId;
        return this;
    }

    /**
     * 绑定fragment管理器，设置tab切换监听器
     *
     * @param fragmentManager
     * @param listener
     */
    public TabFragmentController bind(FragmentManager fragmentManager, TabChangeListener listener) {
        // The listener may be null; every callback in onTabSelected is then skipped.
        if (fragmentManager == null)
            throw new RuntimeException("FragmentManager can not been null");

        this.fragmentManager = fragmentManager;
        this.listener = listener;
        return this;
    }

    /**
     * 设置tab和fragment
     * 给tab设置点击事件
     *
     * @param tabs
     * @param fragmentClasses
     */
    public TabFragmentController setTabs(FragmentTab[] tabs, Class<? extends Fragment>[] fragmentClasses) {
        if (tabs == null || fragmentClasses == null)
            throw new RuntimeException("FragmentVisitor data init error:either can not been null");

        if (tabs.length != fragmentClasses.length)
            throw new RuntimeException("FragmentVisitor data init error:is not equal size");

        // Enforces call order: setContainerId and bind must come first, because the click
        // listeners installed below can start transactions.
        if (fragmentManager == null || containerId < 0)
            throw new RuntimeException("Method must be set FragmentManager and ContinerId first");

        this.tabs = tabs;
        this.fragmentClasses = fragmentClasses;
        for (int i = 0; i < this.tabs.length; i++) {
            // Copied to a final local so each anonymous listener captures its own index rather
            // than the loop variable.
            final int position = i;
            this.tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabSelected(position);
                }
            });
        }
        return this;
    }

    public void onTabSelected(int currentPageIndex) {
        // Negative indices are ignored before any listener call; an index past the tabs array
        // still gets the enable callbacks but stops at the bounds check below.
        if (currentPageIndex < 0)
            return;

        boolean boforeItemChangedItemEnable = true;
        if (listener != null)
            boforeItemChangedItemEnable = listener.boforeItemChangedItemEnable(currentPageIndex);

        // controlItemEnable receives the permission result even when the switch is refused, so the
        // caller hears about both outcomes.
        if (listener != null)
            listener.controlItemEnable(boforeItemChangedItemEnable);

        if (!boforeItemChangedItemEnable)
            return;

        // Selecting the tab that is already selected still runs both enable callbacks, but not
        // onItemChanged or any transaction.
        if (selectedIndex == currentPageIndex)// 切换的地方与原来的地方相同
            return;

        if (tabs == null || tabs.length <= currentPageIndex)// tabs 处于不可用状态
            return;

        // 实现合适的切换机制
        if (listener != null)
            listener.onItemChanged(selectedIndex, currentPageIndex, tabs[currentPageIndex].getTabCaption());

        // Example with three tabs: onTabSelected(0) finds selectedIndex -1 (onItemChanged has just
        // received lastIndex -1) and replaces the container with a new instance of class 0, tagged
        // by its simple name. A later onTabSelected(2) takes the else branch, hides fragment 0 and
        // adds fragment 2. Calling onTabSelected(0) again finds fragment 0 by its tag, hides 2 and
        // shows 0.
        if (selectedIndex < 0) {// 之前的状态可以任意
            try {
                // If instantiation throws, the method returns with selectedIndex still -1, so a
                // later tap retries this path; on success currentFragment is overwritten by the
                // instance that replaceFragmentToActivity creates.
                currentFragment = fragmentClasses[currentPageIndex].newInstance();
                selectedIndex = currentPageIndex;
                updateTabState();
                replaceFragmentToActivity(selectedIndex);
                return;
            } catch (InstantiationException e) {
                e.printStackTrace();
                return;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return;
            }
        } else {// 加之前的状态已经前进
            // selectedIndex and tab focus are updated before the transaction, and switchTo
            // reassigns currentFragment from FragmentSwitcher's return value.
            selectedIndex = currentPageIndex;
            updateTabState();
            switchTo(fragmentClasses[selectedIndex]);
        }
    }

    private void updateTabState() {
        // Skips when selectedIndex lies past the tabs; otherwise exactly one tab gets focus, or
        // none while selectedIndex is -1.
        if (this.tabs == null || this.tabs.length - 1 < selectedIndex) {
            return;
        }
        for (int i = 0; i < this.tabs.length; i++) {
            this.tabs[i].setTabFoucus(i == selectedIndex);
        }
    }


    /**
     * 切换至下一页
     *
     * @param fragmentClass
     */
    private void switchTo(Class<? extends Fragment> fragmentClass) {
        // No bundle and no back-stack entry, so Back does not step through tab changes.
        currentFragment = FragmentSwitcher.switchFragment(fragmentManager, containerId, currentFragment, fragmentClass, null, false);
    }

    private void replaceFragmentToActivity(int currentPageIndex) {
        // Replace is used only for the first selection; it drops whatever the container held and
        // tags the new fragment with its simple class name, so switchFragment can find it later.
        currentFragment = FragmentSwitcher.replaceFragment(fragmentManager, containerId, fragmentClasses[currentPageIndex], null);
    }

    /**
     * Fragment 切换辅助类
     */
    private static final class FragmentSwitcher {

        public static Fragment replaceFragment(FragmentManager fragmentManager, int containerId, Fragment fragment) {
            return replaceFragment(fragmentManager, containerId, fragment, false);
        }

        /**
         * 根据一个fragment示例切换到一个全新的fragment对象
         *
         * @param fragmentManager
         * @param containerId
         * @param fragment
         */
        @SuppressLint("CommitTransaction")
        public static Fragment replaceFragment(FragmentManager fragmentManager, int containerId, Fragment fragment, boolean addToBackStack) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            String tag = fragment.getClass().getSimpleName();
            if (fragment != null) {
                transaction.replace(containerId, fragment, tag);
            }
            if (addToBackStack) {
                transaction.addToBackStack(null);
            }
            transaction.commit();
            return fragment;
        }

        public static Fragment replaceFragment(FragmentManager fragmentManager, int containerId, Class<? extends Fragment> fragmentClass, Bundle bundle) {
            return replaceFragment(fragmentManager, containerId, fragmentClass, bundle, false);
        }

        /**
         * 根据一个fragment的class替换到一个全新的fragment对象
         * 用于getActivity是主的fragment控制器
         *
         * @param fragmentManager
         * @param containerId
         * @param fragmentClass
         * @param bundle
         * @return
         */
        @SuppressLint("CommitTransaction")
        public static Fragment replaceFragment(FragmentManager fragmentManager, int containerId, Class<? extends Fragment> fragmentClass, Bundle bundle, boolean addToBackStack) {
            Fragment fragment = null;
            try {
                // Instantiation errors are printed and become a null return, with no transaction
                // begun.
                fragment = fragmentClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            if (fragment != null) {
                // Caller arguments are merged into the fragment's existing arguments when it has
                // any, otherwise set as its arguments; an empty bundle is ignored.
                if (bundle != null && !bundle.isEmpty()) {
                    Bundle argBundle = fragment.getArguments();
                    if (argBundle != null) {
                        argBundle.putAll(bundle);
                    } else {
                        fragment.setArguments(bundle);
                    }
                }
                return replaceFragment(fragmentManager, containerId, fragment, addToBackStack);
            } else {
                return null;
            }

        }

        public static Fragment switchFragment(FragmentManager fragmentManager, int containerId, Fragment fragment, Class<? extends Fragment> fragmentClass, Bundle bundle) {
            return switchFragment(fragmentManager, containerId, fragment, fragmentClass, bundle, false);
        }

        /**
         * 根据一个fragment的class切换fragment对象
         * 用于getActivity是主的fragment控制器
         *
         * @param fragmentManager
         * @param containerId
         * @param fragment
         * @param fragmentClass
         * @return
         */
        @SuppressLint("CommitTransaction")
        public static Fragment switchFragment(FragmentManager fragmentManager, int containerId, Fragment fragment, Class<? extends Fragment> fragmentClass, Bundle bundle, boolean addToBackStack) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Fragments are looked up by simple class name, so two fragment classes with the same
            // simple name in one manager share a tag.
            String tag = fragmentClass.getSimpleName();

            Fragment targetFragment = fragmentManager.findFragmentByTag(tag);//判断当前fragmentManager切面中是否有该fragment，有没有不是判断依据，有时需要起到恢复上一级fragment的动作
            if (targetFragment != null) { //fragmentClass在fragmentManager的切面中存在，进行show隐藏处理
                // The transaction begun above is left uncommitted on this path; arguments are
                // merged only if the fragment already has some.
                if (targetFragment == fragment) {//小配置切换或大布局下单机为隐藏的fragment，仅赋予参数，不做显示或hide动作，避免hide全部。
                    Bundle supportBundle = targetFragment.getArguments();
                    if (supportBundle != null && bundle != null)
                        supportBundle.putAll(bundle);
                    return targetFragment;
                }

                // A null current fragment just skips the hide; the found target is shown, which
                // brings back one hidden by an earlier switch.
                if (fragment != null)
                    transaction.hide(fragment);
                transaction.show(targetFragment);
                if (addToBackStack) {
                    transaction.addToBackStack(null);
                }
                transaction.commit();
                return targetFragment;
            }

            try {
                targetFragment = fragmentClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            // Unlike the found-by-tag path, a new fragment with no arguments receives the bundle
            // itself through setArguments.
            if (targetFragment != null && bundle != null && !bundle.isEmpty()) {
                Bundle argBundle = targetFragment.getArguments();
                if (argBundle != null) {
                    argBundle.putAll(bundle);
                } else {
                    targetFragment.setArguments(bundle);
                }
            }

            if (fragment != null)
                transaction.hide(fragment);

            // Added rather than replaced, so tab fragments shown earlier stay in the manager,
            // hidden, and keep their state for later show calls.
            transaction.add(containerId, targetFragment, tag);//判断targetFragment是新的fragment，需要add添加到fragmentManager的父容器切换中
            if (addToBackStack) {
                transaction.addToBackStack(null);
            }
            transaction.commit();
            return targetFragment;
        }
    }
}
