package d.g.a.a.c_2;

import okhttp3.Call;

/**
 * Stand-in (stubs/): the callback of the OkHttp upload helper d.g.a.a, which no registry serves.
 * e_2 calls each member on the main thread.
 */
public abstract class d_2 {

    /** The upload failed: no connection, an I/O error or a status other than 2xx. */
    public abstract void b(Call call, Exception e);

    /** Progress: the fraction of the file sent so far (0 to 1) and the file's size in bytes. */
    public abstract void a(float progress, long total);

    /** The upload succeeded: the server's response body. */
    public abstract void a(String response);
}
