/*
 * Callbacks for start, stop and pause changes, dispatched by MessageHandler to each listener.
 */
package app.listener;

public interface StateListener {
	void onStart();
	void onStop();
	void onPause();
}
