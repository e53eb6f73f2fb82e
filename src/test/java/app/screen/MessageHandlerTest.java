package app.screen;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import com.peldazo.eshowmedia.service.MediaService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.R;
import app.config2.AppState;
import app.discovery.RecordController;
import app.listener.ErrorListener;
import app.listener.MediaListener;
import app.listener.StateListener;

@RunWith(RobolectricTestRunner.class)
public class MessageHandlerTest {
    final List<String> events = new ArrayList<>();
    final MessageHandler handler = new MessageHandler();

    void handle(int what, int arg1) {
        handler.handleMessage(Message.obtain(null, what, arg1, 0));
    }

    @After
    public void clear() {
        AppState.SESSION_LISTENERS.clear();
        AppState.DEVICE_LISTENERS.clear();
        AppState.STATE_LISTENERS.clear();
        RecordController.getInstance().setRecording(false);
    }

    @Test
    public void routesToTheListenerLists() {
        MediaService.appContext = RuntimeEnvironment.getApplication();
        Listener l = new Listener();
        AppState.SESSION_LISTENERS.add(l);
        AppState.DEVICE_LISTENERS.add(l);
        AppState.STATE_LISTENERS.add(l);
        handle(85, 0);
        handle(8194, 0);
        handle(8194, 0);
        handle(25, 25);
        RecordController.getInstance().setRecording(true);
        handle(25, 25);
        handle(22, 0);
        handle(8195, 0);
        String overflow = MediaService.appContext.getString(R.string.conn_overflow);
        assertEquals("[code, end, cancel " + overflow + ", pause, close]", events.toString());
    }

    class Listener implements ErrorListener, MediaListener, StateListener {
        public void onOpen() {
            events.add("open");
        }

        public void onError(String msg) {
            events.add("error");
        }

        public void onClose() {
            events.add("close");
        }

        public void onCancel(String msg) {
            events.add("cancel " + msg);
        }

        public void onMediaStart() {
            events.add("code");
        }

        public void onMediaMessage(String msg) {
        }

        public void onMediaEnd() {
            events.add("end");
        }

        public void onStart() {
        }

        public void onStop() {
        }

        public void onPause() {
            events.add("pause");
        }
    }
}
