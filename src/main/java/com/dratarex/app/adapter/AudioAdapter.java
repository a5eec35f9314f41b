/*
 * Binds AudioItem entries to list rows that each hold an AudioPlayerView and a delete button,
 * reusing row views through a ViewHolder kept in the row's tag. Select taps and delete taps go to
 * an OnAudioActionListener, and deletes go through only while deleteMode is 0. When an item's time
 * is not yet known, loadDuration fills it in asynchronously. The R.id.au_item tag set on the
 * player view during binding tells that callback whether the view still shows the item.
 */
package com.dratarex.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratarex.app.yunyidoctor.R;
import com.dratarex.recorder.core.audio.AudioItem;
import com.dratarex.recorder.view.AudioPlayerView;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AudioAdapter extends BaseListAdapter<AudioItem> {
    /**
     * Optional callback target; each forwarding site checks it for null first.
     */
    private OnAudioActionListener listener;
	private Activity activity;
    private int deleteMode = 0; //0:可删除模式，其他：不可删除模式

	public interface OnAudioActionListener {
        public void onChoice(AudioItem item);

        public void onDelete(AudioItem item);
	}

	public AudioAdapter(Context context, List<AudioItem> list,
			            Activity activity, OnAudioActionListener listener) {
		super(context, list);
        this.listener = listener;
		this.activity = activity;
	}

    /**
     * The lookup is posted through a Handler on the calling thread's Looper, so it runs after
     * getConvertView returns. When it completes, the time is written to the item, and the item
     * is set on the player view again only if that view is still bound to it.
     */
    private void loadDuration(final AudioPlayerView audioPlayerView, final AudioItem item, final int position) {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                item.refreshDuration(new AudioItem.DurationListener() {
                    @Override
                    public void onDurationCompleted(int time) {
                        item.setTime(time);
                        if (audioPlayerView.getTag(R.id.au_item) == item) {
                            audioPlayerView.setAudioItem(item);
                        }
                    }
                });
            }
        });
    }

    /**
     * Stores the mode and calls notifyDataSetChanged so the visible rows are rebound, which is
     * when the delete button's visibility is recomputed. For example, switching from 0 to 1 hides
     * the button on every row and makes its click handler ignore taps.
     */
    public void setDeleteMode(int mode) {
        this.deleteMode = mode;
        super.notifyDataSetChanged();
    }

	@Override
	public View getConvertView(final int position, View view, ViewGroup viewgroup) {
        ViewHolder viewHolder = null;
		if (view == null) {
            viewHolder = new ViewHolder();
			view = adapterInflater.inflate(R.layout.listview_mp3choice, null);
			x.view().inject(viewHolder, view);
            view.setTag(viewHolder);
		} else {
            viewHolder = (ViewHolder) view.getTag();
		}

        AudioPlayerView item = viewHolder.audioItem;
        TextView bntDelete = viewHolder.deleteButton;
        bntDelete.setVisibility(deleteMode==0?View.VISIBLE:View.GONE);

		item.setActivity(activity);
        // The listener is replaced on each binding; it forwards the item the player view reports
        // and drops null items.
        item.setSelectVisible(true, new AudioPlayerView.SelectListener() {
            @Override
            public void onSelect(AudioItem item) {
                if (item != null && listener != null) {
                    listener.onChoice(item);
                }
            }
        });

        bntDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteMode == 0 && listener != null) { //可删除模式才能删除
                    // The item is read at click time from the index captured when this row was
                    // last bound.
                    listener.onDelete(adapterList.get(position));
                }
            }
        });

        // Tagging must come before loadDuration. A recycled view is retagged with its new item, so
        // a late duration result for the old item finds a different tag and leaves the view alone.
        item.setTag(R.id.au_item, adapterList.get(position));
        // A time of zero or less is treated as unknown. The row is still shown right away below
        // and is refreshed when the lookup reports back.
        if (adapterList.get(position).getTime() <= 0) {
            loadDuration(item, adapterList.get(position), position);
        }

        item.setAudioItem(adapterList.get(position));
		return view;
	}

    private class ViewHolder {
        @ViewInject(R.id.au_item)
        private AudioPlayerView audioItem;

        @ViewInject(R.id.btn_delete)
        private TextView deleteButton;
    }
}
