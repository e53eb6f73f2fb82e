/*
 * Starts an audio MediaStore query the next time the message queue goes idle, and hands the result
 * to AudioListCallback, which fills the fragment's list.
 */
package app.ui.media;

import android.os.MessageQueue;

import app.mediastore.query.MediaStoreQuery;
import com.brinetix.sender.player.FragmentAduio;

/**
 * 音频列表空闲处理器
 * 
 * 消息队列空闲时执行音频资源查询任务
 */
public class AudioIdleHandler implements MessageQueue.IdleHandler {
    public final FragmentAduio fragment;

    public AudioIdleHandler(FragmentAduio fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean queueIdle() {
        MediaStoreQuery.getInstance().queryAudios(new AudioListCallback(this));
        // Returning false removes this handler after one run, so each registration queries only
        // once.
        return false;
    }
}
