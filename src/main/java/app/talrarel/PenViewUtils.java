/*
 * Supports PenDialog's options in four ways. It paints color swatches as filled, outlined shapes,
 * with a checkmark on the selected one. It judges whether a color is dark enough to need a white
 * checkmark. It reads a color list from an array resource. It also shows a PenDialog as a fragment
 * under a tag, and updatePenDialog later finds it by that same tag to attach a new listener.
 */
package app.talrarel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.ArrayRes;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;

import com.brinetix.tvmirrorclient.talraRel.PenDialog;

import app.mirror.ui.R;

/**
 * utility methods for drawing various view used in {@link PenDialog} options
 */
public class PenViewUtils {

    /**
     * Compared against a weighted brightness on the 0 to 255 scale of a single color channel.
     */
    public static final int LUMINANCE_THRESHOLD = 150;

    public static void applyPenColorView(ImageView colorView, int color, boolean isSelected, PenShape penShape) {
        Resources resources = colorView.getContext().getResources();
        Drawable initialDrawable = colorView.getDrawable();
        GradientDrawable circleDrawable;
        // A swatch that already holds a GradientDrawable is recolored in place and keeps its
        // earlier shape, so penShape only applies when a new one is made. A selected swatch holds
        // a LayerDrawable, so its next update builds a fresh shape.
        if (initialDrawable instanceof GradientDrawable) {
            circleDrawable = (GradientDrawable) initialDrawable;
        } else {
            circleDrawable = new GradientDrawable();
            circleDrawable.setShape(((penShape == PenShape.SQUARE) ? GradientDrawable.RECTANGLE : GradientDrawable.OVAL));
        }

        // The outline uses three quarters of each channel, a darker shade of the fill; red 200,
        // green 100, blue 40 gives 150, 75, 30. The fill's alpha is not carried into the outline.
        int rStrokeColor = (Color.red(color) * 3) / 4;
        int gStrokeColor = (Color.green(color) * 3) / 4;
        int bStrokeColor = (Color.blue(color) * 3) / 4;

        int strokeColor = Color.rgb(rStrokeColor, gStrokeColor, bStrokeColor);

        circleDrawable.setColor(color);
        // Converts 2 dp into pixels for the current density, for example 6 pixels at density 3.
        int strokeWitthPixels =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, resources.getDisplayMetrics());

        circleDrawable.setStroke(strokeWitthPixels, strokeColor);

        Drawable outputDrawable;
        if (isSelected) {
            // Picks a white checkmark on dark fills and a black one on light fills. The cast below
            // requires the chosen resource to load as a BitmapDrawable, and center gravity keeps
            // it at its own size in the middle.
            outputDrawable = (isDarkColor(color) ? resources.getDrawable(R.drawable.tvc_checkmark_white) : resources.getDrawable(R.drawable.tvc_checkmark_black)) ;
            ((BitmapDrawable) outputDrawable).setGravity(Gravity.CENTER);

            // Layer order draws the shape first and the checkmark over it.
            Drawable[] layers = {circleDrawable, outputDrawable};
            outputDrawable = new LayerDrawable(layers);

        } else {
            outputDrawable = circleDrawable;
        }

        colorView.setImageDrawable(outputDrawable);
    }


    /**
     * Checks if the color is dark i.e. has brightness not above {@link #LUMINANCE_THRESHOLD}
     */
    public static boolean isDarkColor(int argb) {
        // Weights red, green and blue by 30, 59 and 11 per hundred and ignores alpha. Pure red
        // gives 76 and counts as dark, grey 150 gives exactly 150 and counts as dark, and white
        // gives 255 and does not.
        int r = Color.red(argb) * 30;
        int g = Color.green(argb) * 59;
        int b = Color.blue(argb) * 11;
        int val = (r + g + b) / 100;
        return val <= LUMINANCE_THRESHOLD;
    }

    /**
     * loads integer color array, priority is given to declared String colors in xml
     */
    public static int[] loadColorArray(@ArrayRes int arrRes, Context context) {
        // string array is prioritized
        String[] colorStrs = context.getResources().getStringArray(arrRes);
        // Reads the same resource both as strings and as integers, and the string form wins when
        // its first entry is non-null.
        int[] colorInts = context.getResources().getIntArray(arrRes);

        // Needs at least one entry, since the first string is read before any length is known.
        // String entries go through Color.parseColor, which accepts forms such as "#FF0000" and
        // throws on text it cannot parse.
        int[] colors = new int[colorStrs[0] != null ? colorStrs.length : colorInts.length];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = colorStrs[0] != null ? Color.parseColor(colorStrs[i]) : colorInts[i];
        }
        return colors;
    }


    public static void showPenDialog(Context context, PenDialog.OnPenListener listener, String tag,
                                     int penSegmentCount, PenShape defaultPenTipShape, int[] penColors,
                                     int defaultPenWidth, int defaultPenColor)
    {
        // Builds the dialog from the caller's defaults, sets the listener on the instance, and
        // commits a fragment transaction on the activity returned by ContextUtils.getActivity for
        // the context.
        PenDialog dialog =
                PenDialog.newInstance(penSegmentCount,
                        defaultPenTipShape,
                        penColors,
                        defaultPenWidth,
                        defaultPenColor);
        dialog.setListener(listener);
        // Adds the dialog by tag so updatePenDialog can find it again, for example after
        // recreation.
        ContextUtils.getActivity(context).getFragmentManager().beginTransaction().add(dialog, tag).commit();
    }


    public static void updatePenDialog(Context context, PenDialog.OnPenListener listener, String tag)
    {
        // Assumes that whatever fragment holds the tag is a PenDialog. If no fragment is found,
        // nothing changes.
        PenDialog dialog = (PenDialog) ContextUtils.getActivity(context).getFragmentManager().findFragmentByTag(tag);
        if (null != dialog)
        {
            dialog.setListener(listener);
        }
    }
}
