/*
 * Lists the device's songs in a RecyclerView inside a pull-to-refresh layout. onCreateView makes
 * this fragment the refresh listener and triggers a first refresh. Each refresh queues an
 * AudioIdleHandler on the current looper, which runs once the message queue goes idle. The static
 * setAdapter and getAdapter give that handler access to the adapter field. A tapped row opens
 * MusicPlayActivity with the whole list and that row's position.
 */
package com.brinetix.sender.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinetix.sender.pullfresh.RefreshableLayout;
import com.example.MR.R;

import app.mediastore.entity.AudioEntry;
import app.ui.media.AudioIdleHandler;

import java.util.ArrayList;
import java.util.List;

/** The music tab: the phone's songs, queried when the list opens or is pulled down. */
public class FragmentAduio extends Fragment implements RefreshableLayout.OnRefreshListener {
    public RecyclerView recyclerView;
    public AudioAdapter adapter;

    public static void setAdapter(FragmentAduio fragment, AudioAdapter adapter) {
        fragment.adapter = adapter;
    }

    public static AudioAdapter getAdapter(FragmentAduio fragment) {
        return fragment.adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RefreshableLayout layout = (RefreshableLayout) inflater.inflate(R.layout.fragment_media_list, container, false);
        // The listener is set and the list is built before onRefresh() is called, so the first
        // refresh has both in place.
        layout.refreshListener = this;
        recyclerView = (RecyclerView) layout.findViewById(R.id.rv_media);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        onRefresh();
        return layout;
    }

    @Override
    public void onRefresh() {
        // The work runs after pending messages on this thread, such as the first layout, have been
        // handled.
        Looper.myQueue().addIdleHandler(new AudioIdleHandler(this));
    }

    /** Rows of title and artist; a tap plays the list from that song. */
    public class AudioAdapter extends RecyclerView.Adapter<MediaHolder> implements View.OnClickListener {
        public final Context context;
        public final List<AudioEntry> list;

        public AudioAdapter(Context context, List<AudioEntry> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public MediaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MediaHolder(LayoutInflater.from(context).inflate(R.layout.media_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(MediaHolder holder, int position) {
            // Each row shows the song's title with its artist below it.
            holder.title.setText(list.get(position).title);
            holder.info.setText(list.get(position).artist);
            // The position is stored as the row's tag so the single shared click listener can tell
            // which row was tapped.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onClick(View v) {
            // A copy of the list goes in as a Serializable ArrayList, which AudioEntry allows. The
            // index is the tapped row's position, so tapping the third row starts the playlist at
            // index 2.
            context.startActivity(new Intent(context, MusicPlayActivity.class)
                    .putExtra("playlist", new ArrayList<>(list)).putExtra("index", (Integer) v.getTag()));
        }
    }
}
