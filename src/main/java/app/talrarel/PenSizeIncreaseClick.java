package app.talrarel;

import android.view.View;

import com.brinetix.tvmirrorclient.talraRel.TalraRelDialog;

public class PenSizeIncreaseClick implements  View.OnClickListener
{

    public final TalraRelDialog dialog;

    public PenSizeIncreaseClick(TalraRelDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view)
    {
        TalraRelDialog.getLogTag(this.dialog);

        // Width 40 is the ceiling for the increase button.
        if (TalraRelDialog.getPenWidth(dialog) >= 40)
        {
            return;
        }

        TalraRelDialog.increasePenWidth(dialog);

        // Setting progress may also fire the seek bar listener, which repeats the text and
        // callback updates.
        TalraRelDialog.getPenWidthSeekBar(dialog).setProgress(TalraRelDialog.getPenWidth(dialog));
        TalraRelDialog.getPenWidthText(dialog).setText(String.valueOf(TalraRelDialog.getPenWidth(dialog)));

        if (TalraRelDialog.getListener(dialog) != null)
        {
            TalraRelDialog.getListener(dialog).onPenWidthChanged(TalraRelDialog.getPenWidth(dialog));
        }
    }
}
