/*
 * Turns an audio query result into a new AudioAdapter for the fragment reached through the idle
 * handler and shows it in that fragment's RecyclerView.
 */
package app.ui.media;

import app.mediastore.callback.QueryCallback;
import app.mediastore.entity.AudioEntry;
import com.brinetix.sender.player.FragmentAduio;

import java.util.List;

/**
 * 音频资源查询结果回调
 * 
 * 将查询到的音频列表数据设置到列表控件
 */
public class AudioListCallback implements QueryCallback<List<AudioEntry>> {
    public final AudioIdleHandler idleHandler;

    public AudioListCallback(AudioIdleHandler idleHandler) {
        this.idleHandler = idleHandler;
    }

    @Override
    public void onResult(List<AudioEntry> audioList) {
        FragmentAduio fragment = idleHandler.fragment;
        // AudioAdapter is an inner class, so it is created through the fragment instance. It is
        // stored on the fragment and then read back, so the RecyclerView gets the same adapter the
        // fragment keeps.
        FragmentAduio.setAdapter(fragment, fragment.new AudioAdapter(fragment.getActivity(), audioList));
        fragment.recyclerView.setAdapter(FragmentAduio.getAdapter(fragment));
    }
}
