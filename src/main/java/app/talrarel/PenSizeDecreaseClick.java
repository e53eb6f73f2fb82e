/*
 * Handles the minus button of PenDialog. It lowers the pen width through the dialog, copies the
 * new width into the dialog's seek bar and text, and reports it to the listener if one is set.
 */
package app.talrarel;

import android.view.View;

import com.brinetix.tvmirrorclient.talraRel.PenDialog;

public class PenSizeDecreaseClick implements View.OnClickListener
{

    public final PenDialog dialog;

    public PenSizeDecreaseClick(PenDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view)
    {
        // Stops at a width of 2, the same floor PenSizeSeekListener clamps to, so at 2 a click
        // changes nothing and notifies no one.
        if (PenDialog.getPenWidth(dialog) <= 2)
        {
            return;
        }

        PenDialog.decreasePenWidth(dialog);

        // Reads the width back from the dialog after the change, so the bar, the text and the
        // listener all see the same value.
        PenDialog.getPenWidthSeekBar(dialog).setProgress(PenDialog.getPenWidth(dialog));
        PenDialog.getPenWidthText(dialog).setText(String.valueOf(PenDialog.getPenWidth(dialog)));

        if (PenDialog.getListener(dialog) != null)
        {
            PenDialog.getListener(dialog).onPenWidthChanged(PenDialog.getPenWidth(dialog));
        }
    }
}
