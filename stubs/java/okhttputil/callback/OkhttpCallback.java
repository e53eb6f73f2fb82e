package okhttputil.callback;

import okhttp3.Call;

/**
 * Stand-in (stubs/): the callback of the OkHttp upload helper OkhttpUtil, which no registry
 * serves. OkhttpUtil calls each member on the main thread.
 */
public abstract class OkhttpCallback {

    /** The upload failed: no connection, an I/O error or a status other than 2xx. */
    public abstract void onFailure(Call call, Exception e);

    /** Progress: the fraction of the file sent so far (0 to 1) and the file's size in bytes. */
    public abstract void onProgress(float progress, long total);

    /** The upload succeeded: the server's response body. */
    public abstract void onResponse(String response);
}
