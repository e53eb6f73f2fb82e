package app.tvremote.screen;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class PinCodeLengthConfig extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder config)
    {
        // Glide logs only errors (log level 6, Log.ERROR).
        config.setLogLevel(6);
    }
}
