package app.mediastore.query;

import app.mediastore.callback.QueryCallback;

import java.util.List;

/** Runs one MediaStore query off the main thread and posts its result there. */
public class QueryThread extends Thread {
    public final MediaStoreQuery query;
    public final boolean audio;
    public final QueryCallback callback;

    public QueryThread(MediaStoreQuery query, boolean audio, QueryCallback callback) {
        this.query = query;
        this.audio = audio;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The query runs on this thread. Only the result crosses to the main thread, through the
        // handler.
        List<Object> result = query.load(audio);
        query.handler.post(new ResultTask(callback, result));
    }
}
