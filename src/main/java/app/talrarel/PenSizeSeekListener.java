/*
 * Keeps PenDialog's pen width in step with its seek bar. Each progress change is clamped, stored
 * in the dialog, shown in the width text and passed to the listener when one is set.
 */
package app.talrarel;

import android.widget.SeekBar;

import com.brinetix.tvmirrorclient.talraRel.PenDialog;

public class PenSizeSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final PenDialog dialog;

    public PenSizeSeekListener(PenDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Progress 0 or 1 is stored as width 2, but the bar itself is not moved, so it can show
        // less than the stored width.
        if (progress < 2)
        {
            progress = 2;
        }

        PenDialog.setPenWidth(dialog, progress);

        // Reads the width back from the dialog, so the text and the listener show what the dialog
        // actually stored.
        int penSize = PenDialog.getPenWidth(dialog);
        PenDialog.getPenWidthText(dialog).setText(String.valueOf(penSize));

        if (PenDialog.getListener(dialog) != null) {
            PenDialog.getListener(dialog).onPenWidthChanged(penSize);
        }
    }

    /**
     * Nothing happens at the start or end of a drag, because width updates come from
     * onProgressChanged, which fires during the drag.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
