/*
 * Handles a click on one pen color swatch in PenDialog. It reports the color bound at
 * construction, together with the dialog's tag, to the dialog's listener when one is set, and then
 * closes the dialog.
 */
package app.talrarel;

import android.view.View;

import com.brinetix.tvmirrorclient.talraRel.PenDialog;

public class PenColorClickListener implements View.OnClickListener
{

    public final PenDialog dialog;
    public final int color;

    public PenColorClickListener(PenDialog dialog, int color) {
        this.dialog = dialog;
        this.color = color;
    }

    @Override
    public void onClick(View view)
    {
        if (PenDialog.getListener(dialog) != null)
        {
            PenDialog.getListener(dialog).onPenColorSelected(color, this.dialog.getTag());
        }

        // Runs whether or not a listener is set, so a click always closes the dialog.
        this.dialog.dismiss();
    }
}
