package app.tvremote.screen;

import android.content.Context;

public class PinCodeLengthConfig extends d.c.a.f.a_2 {

    @Override
    public void a(Context context, d.c.a.e_2 config)
    {
        // Sets the PIN code length to six.
        config.a(6);
    }
}
