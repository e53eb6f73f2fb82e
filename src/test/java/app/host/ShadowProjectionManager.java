package app.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Proxy;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in for the system's screen-capture grant, which Robolectric lacks: an accepted
 * request (RESULT_OK) gets a MediaProjection backed by a do-nothing system binder, so its virtual
 * display is an ordinary one of Robolectric's DisplayManager.
 */
@Implements(MediaProjectionManager.class)
public class ShadowProjectionManager {

    @Implementation
    protected MediaProjection getMediaProjection(int resultCode, Intent data) throws Exception {
        // A declined request gets no projection.
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        // The interface is hidden, so it is loaded by name through MediaProjection's own class
        // loader; that way the proxy's type matches the constructor's parameter.
        Class<?> impl = Class.forName("android.media.projection.IMediaProjection", true,
                MediaProjection.class.getClassLoader());
        // Every call is answered: asBinder gets a fresh Binder, boolean gets false, int gets 0,
        // and anything else gets null. A method with another primitive return type would fail on
        // the null.
        Object system = Proxy.newProxyInstance(impl.getClassLoader(), new Class<?>[] {impl},
                (proxy, method, args) -> method.getName().equals("asBinder") ? new Binder()
                        : method.getReturnType() == boolean.class ? Boolean.FALSE
                        : method.getReturnType() == int.class ? 0 : null);
        Context context = RuntimeEnvironment.getApplication();
        // The constructor taking (Context, IMediaProjection, DisplayManager) is reached by
        // reflection.
        MediaProjection projection = MediaProjection.class.getConstructor(Context.class, impl, DisplayManager.class)
                .newInstance(context, system, context.getSystemService(DisplayManager.class));
        // Robolectric enforces the Android 14 rule that a projection has a callback before its
        // display is made, whatever the target; the app targets 28, where the rule doesn't apply.
        projection.registerCallback(new MediaProjection.Callback() {}, new Handler(Looper.getMainLooper()));
        return projection;
    }
}
