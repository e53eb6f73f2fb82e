/*
 * Starts a video MediaStore query the next time the message queue goes idle, and hands the result
 * to VideoListCallback, which fills the fragment's list.
 */
package app.ui.media;

import android.os.MessageQueue;

import app.mediastore.query.MediaStoreQuery;
import com.brinetix.sender.player.FragmentVideo;

/**
 * 视频列表空闲处理器
 * 
 * 消息队列空闲时执行视频资源查询任务
 */
public class VideoIdleHandler implements MessageQueue.IdleHandler {
    public final FragmentVideo fragment;

    public VideoIdleHandler(FragmentVideo fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean queueIdle() {
        MediaStoreQuery.getInstance().queryVideos(new VideoListCallback(this));
        // Returning false removes this handler after one run, so each registration queries only
        // once.
        return false;
    }
}
