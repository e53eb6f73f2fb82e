/*
 * Handles the plus button of PenDialog. It raises the pen width through the dialog, copies the new
 * width into the dialog's seek bar and text, and reports it to the listener if one is set.
 */
package app.talrarel;

import android.view.View;

import com.brinetix.tvmirrorclient.talraRel.PenDialog;

public class PenSizeIncreaseClick implements  View.OnClickListener
{

    public final PenDialog dialog;

    public PenSizeIncreaseClick(PenDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view)
    {
        // Caps the width at 40, so at 40 or more a click returns before anything changes or is
        // reported.
        if (PenDialog.getPenWidth(dialog) >= 40)
        {
            return;
        }

        PenDialog.increasePenWidth(dialog);

        // Uses the width stored in the dialog after the increase, keeping the bar, the label and
        // the listener on one value.
        PenDialog.getPenWidthSeekBar(dialog).setProgress(PenDialog.getPenWidth(dialog));
        PenDialog.getPenWidthText(dialog).setText(String.valueOf(PenDialog.getPenWidth(dialog)));

        if (PenDialog.getListener(dialog) != null)
        {
            PenDialog.getListener(dialog).onPenWidthChanged(PenDialog.getPenWidth(dialog));
        }
    }
}
