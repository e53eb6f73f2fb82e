/*
 * Shows a pen picker: one square swatch per colour from the arguments, laid out in a grid, and a
 * pen-width control made of a seek bar, minus and plus buttons, and a text with the number.
 * newInstance packs the settings into the fragment's arguments, and onCreateView reads them back,
 * so the dialog must be built through newInstance. The click and seek helper classes each get the
 * dialog itself and reach its listener, width and views through the static accessors. The shape
 * argument only changes how each swatch is drawn.
 */
package com.brinetix.tvmirrorclient.talraRel;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.mirror.ui.R;
import app.mirror.ui.screen.DisplayUtils;
import app.talrarel.PenColorClickListener;
import app.talrarel.PenShape;
import app.talrarel.PenSizeDecreaseClick;
import app.talrarel.PenSizeIncreaseClick;
import app.talrarel.PenSizeSeekListener;
import app.talrarel.PenViewUtils;

/**
 * The pen dialog: colour swatches in rows of penSegmentCount (the current one checked), and the
 * pen width on a seek bar with - and + buttons and its value as text.
 */
public class PenDialog extends DialogFragment {

    /**
     * Receiver of the user's choices. It is null until setListener is called, so getListener can
     * return null.
     */
    public interface OnPenListener {
        void onPenColorSelected(int color, String tag);

        void onPenWidthChanged(int width);
    }

    public String logTag = "PenDialog";
    public OnPenListener listener;
    /**
     * Current width, first read from the "width" argument in onCreateView. The static helpers
     * change this field alone, without touching the seek bar or the text.
     */
    public int penWidth;
    public SeekBar penWidthSeekBar;
    public TextView penWidthText;

    public static PenDialog newInstance(int penSegmentCount, PenShape penShape, int[] colors,
                                             int defaultPenWidth, int defaultPenColor) {
        Bundle args = new Bundle();
        args.putInt("segments", penSegmentCount);
        args.putSerializable("shape", penShape);
        args.putIntArray("colors", colors);
        args.putInt("width", defaultPenWidth);
        args.putInt("color", defaultPenColor);
        PenDialog dialog = new PenDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(OnPenListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View v = inflater.inflate(R.layout.tvc_dialog_pen, container, false);
        GridLayout swatches = (GridLayout) v.findViewById(R.id.tvc_pen_colors);
        // The column count comes from "segments". For example, 4 segments and 10 colours give rows
        // of 4, 4 and 2.
        swatches.setColumnCount(args.getInt("segments"));
        int size = DisplayUtils.dpToPx(getActivity(), 40);
        for (int color : args.getIntArray("colors")) {
            ImageView swatch = new ImageView(getActivity());
            // Only a swatch whose colour equals the "color" argument is drawn as selected, so a
            // default colour that is not in the array leaves every swatch unselected.
            PenViewUtils.applyPenColorView(swatch, color, color == args.getInt("color"),
                    (PenShape) args.getSerializable("shape"));
            swatch.setOnClickListener(new PenColorClickListener(this, color));
            swatches.addView(swatch, size, size);
        }
        penWidth = args.getInt("width");
        penWidthText = (TextView) v.findViewById(R.id.tvc_pen_width);
        penWidthText.setText(String.valueOf(penWidth));
        penWidthSeekBar = (SeekBar) v.findViewById(R.id.tvc_pen_width_seek);
        penWidthSeekBar.setMax(40);
        // SeekBar clamps progress to 0..40 here, so a starting width of 50 puts the bar at 40
        // while the text still shows 50.
        penWidthSeekBar.setProgress(penWidth);
        // The listener is attached after setProgress, so the starting value is not reported to it
        // as a change.
        penWidthSeekBar.setOnSeekBarChangeListener(new PenSizeSeekListener(this));
        v.findViewById(R.id.tvc_pen_minus).setOnClickListener(new PenSizeDecreaseClick(this));
        v.findViewById(R.id.tvc_pen_plus).setOnClickListener(new PenSizeIncreaseClick(this));
        return v;
    }

    public static OnPenListener getListener(PenDialog dialog) {
        return dialog.listener;
    }

    public static int getPenWidth(PenDialog dialog) {
        return dialog.penWidth;
    }

    public static void setPenWidth(PenDialog dialog, int width) {
        dialog.penWidth = width;
    }

    public static void increasePenWidth(PenDialog dialog) {
        dialog.penWidth++;
    }

    public static void decreasePenWidth(PenDialog dialog) {
        dialog.penWidth--;
    }

    public static SeekBar getPenWidthSeekBar(PenDialog dialog) {
        return dialog.penWidthSeekBar;
    }

    public static TextView getPenWidthText(PenDialog dialog) {
        return dialog.penWidthText;
    }
}
