package app.talrarel;

import android.widget.SeekBar;

import com.brinetix.tvmirrorclient.talraRel.TalraRelDialog;

public class PenSizeSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final TalraRelDialog dialog;

    public PenSizeSeekListener(TalraRelDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        TalraRelDialog.getLogTag(dialog);

        // Clamps to a minimum width of 2, which the seek bar itself cannot enforce.
        if (progress < 2)
        {
            progress = 2;
        }

        TalraRelDialog.setPenWidth(dialog, progress);

        int penSize = TalraRelDialog.getPenWidth(dialog);
        TalraRelDialog.getPenWidthText(dialog).setText(String.valueOf(penSize));

        // The listener is optional; the UI text still updates without it.
        if (TalraRelDialog.getListener(dialog) != null) {
            TalraRelDialog.getListener(dialog).onPenWidthChanged(penSize);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
