package app.talrarel;

import android.view.View;

import com.brinetix.tvmirrorclient.talraRel.TalraRelDialog;

public class PenSizeDecreaseClick implements View.OnClickListener
{

    public final TalraRelDialog dialog;

    public PenSizeDecreaseClick(TalraRelDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view)
    {
        TalraRelDialog.getLogTag(dialog);

        // Width 2 is the floor and matches the seek bar clamp in PenSizeSeekListener.
        if (TalraRelDialog.getPenWidth(dialog) <= 2)
        {
            return;
        }

        TalraRelDialog.decreasePenWidth(dialog);

        // Keeps the seek bar and label in step with the new width.
        TalraRelDialog.getPenWidthSeekBar(dialog).setProgress(TalraRelDialog.getPenWidth(dialog));
        TalraRelDialog.getPenWidthText(dialog).setText(String.valueOf(TalraRelDialog.getPenWidth(dialog)));

        if (TalraRelDialog.getListener(dialog) != null)
        {
            TalraRelDialog.getListener(dialog).onPenWidthChanged(TalraRelDialog.getPenWidth(dialog));
        }
    }
}
