package app.mediastore.callback;

/** Receives a MediaStore query's result on the main thread. */
public interface QueryCallback<T> {
    /**
     * Called once per query. The result is an empty list when MediaStore returns no cursor.
     */
    void onResult(T result);
}
