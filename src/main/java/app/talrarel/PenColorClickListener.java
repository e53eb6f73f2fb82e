package app.talrarel;

import android.view.View;

import com.brinetix.tvmirrorclient.talraRel.TalraRelDialog;

public class PenColorClickListener implements View.OnClickListener
{

    public final TalraRelDialog dialog;
    public final int color;

    public PenColorClickListener(TalraRelDialog dialog, int color) {
        this.dialog = dialog;
        this.color = color;
    }

    @Override
    public void onClick(View view)
    {
        // Reports the colour together with the dialog's fragment tag, so one listener can serve
        // several dialogs, then always closes.
        if (TalraRelDialog.getListener(dialog) != null)
        {
            TalraRelDialog.getListener(dialog).onPenColorSelected(color, this.dialog.getTag());
        }

        this.dialog.dismiss();
    }
}
