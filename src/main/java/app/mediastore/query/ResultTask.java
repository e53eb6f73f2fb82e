package app.mediastore.query;

import app.mediastore.callback.QueryCallback;

/** Hands a query's result to its callback on the main thread. */
public class ResultTask implements Runnable {
    public final QueryCallback callback;
    public final Object result;

    public ResultTask(QueryCallback callback, Object result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        // The callback has a raw type, so the list is passed unchecked. Its rows are already of
        // the queried type.
        callback.onResult(result);
    }
}
