/*
 * Header row for a collapsible group. It inflates a layout with an expand icon, a group name and a
 * sync icon, and shows either the expand icon or the sync icon. setSyncing swaps the two icons and
 * starts or stops an animation on the sync icon. The header is disabled while syncing and enabled
 * again on stop. setExpanded picks the expanded or collapsed image. Clicks on the whole row go
 * through one internal click listener that forwards to the registered OnHeaderClickListener.
 */
package com.dratarex.app.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.yunyidoctor.R;

public class EducationHeader extends LinearLayout {

    private ImageView expandIcon;
    private TextView groupNameView;
    private ImageView syncIcon;
    /**
     * Loaded lazily on the first start and set back to null by stopSyncAnimation, so each start
     * after a stop loads the animation again from resources.
     */
    private Animation loadingAnimation;
    private OnHeaderClickListener headerClickListener;


    public EducationHeader(Context context) {
        this(context, null);
    }

    public EducationHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EducationHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with this view as the root attaches the layout's children to the header, which
        // the findViewById lookups below depend on.
        LayoutInflater.from(context).inflate(R.layout.layout_moreeducation_header, this);

        expandIcon = (ImageView) findViewById(R.id.iv_expand);
        groupNameView = (TextView) findViewById(R.id.tv_groupname);
        syncIcon = (ImageView) findViewById(R.id.iv_sync);

    }

    public void startSyncAnimation() {
        if (syncIcon != null) {
            if (loadingAnimation == null) {
                // The linear interpolator set below replaces whatever interpolator the animation
                // resource defines, so the icon moves at a constant speed.
                loadingAnimation = AnimationUtils.loadAnimation(getContext(),
                        R.anim.cp_icontitlelayoutanimate);

                LinearInterpolator lin = new LinearInterpolator();
                loadingAnimation.setInterpolator(lin);
            }
            syncIcon.startAnimation(loadingAnimation);
            // Disabling the header keeps taps from triggering its click listener until
            // stopSyncAnimation enables it again.
            this.setEnabled(false);
        }

    }

    /**
     * Hides the sync icon and shows the expand icon with the expanded or collapsed image; the
     * animation and the enabled state are left as they are.
     */
    public void setExpanded(boolean expanded) {
        syncIcon.setVisibility(View.GONE);
        expandIcon.setVisibility(View.VISIBLE);
        expandIcon.setBackgroundResource(expanded?R.mipmap.icon_expand:R.mipmap.icon_disexpand);
    }

    public void stopSyncAnimation() {
        if (syncIcon != null) {
            // clearAnimation runs only if an animation was started, but the header is re-enabled
            // in either case.
            if (loadingAnimation != null) {
                syncIcon.clearAnimation();
                loadingAnimation = null;
            }
            this.setEnabled(true);
        }
    }

    /**
     * true shows the sync icon, hides the expand icon and starts the animation; false does the
     * reverse and stops it.
     */
    public void setSyncing(boolean syncing){
        syncIcon.setVisibility(syncing?View.VISIBLE:View.GONE);
        expandIcon.setVisibility(syncing?View.GONE:View.VISIBLE);
        if(syncing) startSyncAnimation();
        else stopSyncAnimation();
    }

    public void setHeaderName(String groupName){
        this.groupNameView.setText(groupName);
    }

    public void setOnHeaderClickListener(OnHeaderClickListener headerClickListener) {
        this.headerClickListener = headerClickListener;

        // The click handler reads the field at click time, so a later call replaces the listener
        // and passing null makes clicks do nothing.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(EducationHeader.this.headerClickListener!=null){
                    EducationHeader.this.headerClickListener.onClick(EducationHeader.this);
                }
            }
        });

    }

    public interface OnHeaderClickListener {
        void onClick(EducationHeader view);
    }


}
