/*
 * Runnable that, once posted to the UI thread, asks TvMirrorClient to prompt for a PIN for one
 * server address, passing along the listener's owning client.
 */
package app.mirror.ui;

public class OpenPathTask implements Runnable {
    public final DialogItemClickListener owner;

    public final String path;

    public OpenPathTask(DialogItemClickListener owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    @Override
    public void run() {
        TvMirrorClient.promptPin(owner.owner, path);
    }

}
