/*
 * Lists the device's videos in a vertical list inside a pull-to-refresh layout. onCreateView
 * registers the fragment as the layout's refresh listener and calls onRefresh once, so the first
 * load and every pull go through the same path. onRefresh does not query anything itself. It
 * queues a VideoIdleHandler bound to this fragment, to run when the thread's message queue goes
 * idle. VideoAdapter binds each VideoEntry to a MediaHolder row and opens VideoPlayActivity with
 * the tapped entry.
 */
package com.brinetix.sender.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinetix.sender.pullfresh.RefreshableLayout;
import com.example.MR.R;

import app.mediastore.entity.VideoEntry;
import app.ui.media.VideoIdleHandler;

import java.util.List;

/** The video tab: the phone's videos, queried when the list opens or is pulled down. */
public class FragmentVideo extends Fragment implements RefreshableLayout.OnRefreshListener {
    public RecyclerView recyclerView;
    public VideoAdapter adapter;

    /**
     * Static accessors expose the adapter field to code outside the fragment, such as the idle
     * handler, which is given only the fragment.
     */
    public static void setAdapter(FragmentVideo fragment, VideoAdapter adapter) {
        fragment.adapter = adapter;
    }

    public static VideoAdapter getAdapter(FragmentVideo fragment) {
        return fragment.adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RefreshableLayout layout = (RefreshableLayout) inflater.inflate(R.layout.fragment_media_list, container, false);
        layout.refreshListener = this;
        recyclerView = (RecyclerView) layout.findViewById(R.id.rv_media);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // This is the initial load. It runs after the list and its layout manager are set up, so
        // both exist when the queued handler runs.
        onRefresh();
        return layout;
    }

    @Override
    public void onRefresh() {
        // Looper.myQueue() is the calling thread's queue. The handler runs only once pending
        // messages are done, so inflation and layout are not held up.
        Looper.myQueue().addIdleHandler(new VideoIdleHandler(this));
    }

    /** Rows of title and duration; a tap plays the video full screen. */
    public class VideoAdapter extends RecyclerView.Adapter<MediaHolder> implements View.OnClickListener {
        public final Context context;
        public final List<VideoEntry> list;

        public VideoAdapter(Context context, List<VideoEntry> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public MediaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MediaHolder(LayoutInflater.from(context).inflate(R.layout.media_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(MediaHolder holder, int position) {
            VideoEntry entry = list.get(position);
            holder.title.setText(entry.title);
            // The duration is divided by 1000 before formatting, since formatElapsedTime takes
            // seconds, and the integer division drops the remainder. For example, 125400 becomes
            // 125, which shows as "02:05".
            holder.info.setText(DateUtils.formatElapsedTime(entry.duration / 1000));
            // Holders are recycled, so the tag is reset on every bind. The single shared listener
            // reads it to know which entry was tapped.
            holder.itemView.setTag(entry);
            holder.itemView.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onClick(View v) {
            // "item" is the key VideoPlayActivity reads its entry from.
            context.startActivity(new Intent(context, VideoPlayActivity.class).putExtra("item", (VideoEntry) v.getTag()));
        }
    }
}
