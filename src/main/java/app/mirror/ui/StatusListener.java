/*
 * Callback reporting a named device's connection state, status text and completion flag.
 */
package app.mirror.ui;

public interface StatusListener {
    void onStatus(String name, boolean connected, String status, boolean finish);
}
