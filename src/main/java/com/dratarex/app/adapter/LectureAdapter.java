/*
 * Lists lecture projects with cover, title, state label and add date, and exposes per-state
 * actions through a LectureActionListener. Each bind first hides the operation and delete views,
 * then shows and wires them by the state code: 1 offers "下架" (xiajia), 2 "撤回" (chehui), 0 "投稿"
 * (tougao) plus delete, and -1 delete only. Any other code shows neither. The cover view's tag
 * caches the logo string last bound to it.
 */
package com.dratarex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratarex.app.model.LectureProject;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.util.DateTime;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class LectureAdapter extends BaseListAdapter<LectureProject> {

    /**
     * May be null; each click handler checks it before calling.
     */
    private LectureActionListener actionListener;

    public LectureAdapter(Context context, List<LectureProject> list, LectureActionListener listener) {
        super(context, list);

        this.actionListener = listener;

    }

    @Override
    public View getConvertView(int position, View convertView, ViewGroup parent) {
        LectureViewHolder holder;
        if (convertView == null) {
            holder = new LectureViewHolder();
            convertView = adapterInflater.inflate(R.layout.listview_lecture, null);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (LectureViewHolder) convertView.getTag();
        }

        // Captured by the click handlers, which pass this project object to the listener.
        final LectureProject project = adapterList.get(position);
        holder.titleView.setText(project.getTitle());
        // The label follows the same state codes as the buttons below.
        int state = project.getState();
        // An unknown state code leaves the label as "状态：" with nothing after it.
        holder.stateView.setText("状态：" + (state == 1 ? "在线" : state == 2 ? "待审核" : state == 0 ? "草稿" : state == -1 ? "未通过" : ""));
        holder.timeView.setText(DateTime.toDateOnly(project.getAddTime()));

        // Reset first because a recycled row may still show buttons from a project in another
        // state.
        holder.operationView.setVisibility(View.GONE);
        holder.deleteView.setVisibility(View.GONE);
        String logo = project.getLogo();
        // Rebinds the cover only when the logo differs from the tag; a null tag, as on a fresh
        // view or after a null logo, always rebinds.
        if (holder.coverView.getTag() == null ||  !holder.coverView.getTag().toString().equals(logo)) {
            x.image().bind(holder.coverView, logo, AppUtil.getAvatarImageOptions());
            holder.coverView.setTag(logo);
        }

        if (project.getState() == 1) {
            //操作按钮  下架
            holder.operationView.setVisibility(View.VISIBLE);
            holder.operationView.setText("下架");
            holder.operationView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.xiajia(project);
                    }
                }
            });
        }

        if (project.getState() == 2) {
            //操作按钮 撤回
            holder.operationView.setVisibility(View.VISIBLE);
            holder.operationView.setText("撤回");
            holder.operationView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.chehui(project);
                    }
                }
            });
        }

        if (project.getState() == 0) {
            //操作按钮 投稿
            holder.operationView.setVisibility(View.VISIBLE);
            holder.operationView.setText("投稿");
            holder.operationView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.tougao(project);
                    }
                }
            });

            // State 0 is the only one showing both the operation and delete views.
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.deleteView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.delete(project);
                    }
                }
            });
        }


        // State -1 shows delete only; the operation view stays hidden from the reset above.
        if (project.getState() == -1) {
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.deleteView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.delete(project);
                    }
                }
            });
        }


        return convertView;
    }

    class LectureViewHolder {
        @ViewInject(R.id.cover)
        ImageView coverView;
        @ViewInject(R.id.project_title)
        TextView titleView;
        @ViewInject(R.id.project_state)
        TextView stateView;
        @ViewInject(R.id.project_time)
        TextView timeView;
        @ViewInject(R.id.project_operation)
        TextView operationView;
        @ViewInject(R.id.project_delete)
        TextView deleteView;

    }


    /**
     * Each action receives the project of the row whose view was tapped.
     */
    public interface LectureActionListener{
        void xiajia(LectureProject lectureProject);
        void delete(LectureProject lectureProject);
        void chehui(LectureProject lectureProject);
        void tougao(LectureProject lectureProject);
    }

}
