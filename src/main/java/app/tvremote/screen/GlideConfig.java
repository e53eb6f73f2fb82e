/*
 * Registers an app-wide Glide module, found through the @GlideModule annotation, whose only
 * setting lowers Glide's logging to errors.
 */
package app.tvremote.screen;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class GlideConfig extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder config)
    {
        // Glide logs only errors.
        config.setLogLevel(Log.ERROR);
    }
}
