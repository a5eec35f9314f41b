package com.dratarex.app.yunyidoctor;

/**
 * 自定义控件读取的资源，指向应用的R。
 */
public final class ResourceIds {

    /** 自定义控件的declare-styleable属性 */
    public static final class StyleableIds {
        public static final int[] FragmentTab = R.styleable.FragmentTab;
        public static final int[] MajorTab = R.styleable.MajorTab;
        public static final int[] WaitingDots = R.styleable.WaitingDots;
    }
}
