/*
 * Turns a video query result into a new VideoAdapter for the fragment reached through the idle
 * handler and shows it in that fragment's RecyclerView.
 */
package app.ui.media;

import app.mediastore.callback.QueryCallback;
import app.mediastore.entity.VideoEntry;
import com.brinetix.sender.player.FragmentVideo;

import java.util.List;

/**
 * 视频资源查询结果回调
 * 
 * 将查询到的视频列表数据设置到列表控件
 */
public class VideoListCallback implements QueryCallback<List<VideoEntry>> {
    public final VideoIdleHandler idleHandler;

    public VideoListCallback(VideoIdleHandler idleHandler) {
        this.idleHandler = idleHandler;
    }

    @Override
    public void onResult(List<VideoEntry> videoList) {
        FragmentVideo fragment = idleHandler.fragment;
        // VideoAdapter is an inner class, so it is created through the fragment instance. It is
        // stored on the fragment and then read back, so the RecyclerView gets the same adapter the
        // fragment keeps.
        FragmentVideo.setAdapter(fragment, fragment.new VideoAdapter(fragment.getActivity(), videoList));
        fragment.recyclerView.setAdapter(FragmentVideo.getAdapter(fragment));
    }
}
