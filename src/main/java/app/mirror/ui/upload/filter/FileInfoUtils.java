package app.mirror.ui.upload.filter;

import android.content.Context;

import com.brinetix.tvmirrorclient.httpfiles.model.FileInfo;

import app.mirror.ui.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds a FileInfo from a file on disk and gives the list its size text and type icon.
 */
public class FileInfoUtils {

    public static FileInfo fromFile(File file) {
        // A formatter is made per call because SimpleDateFormat is not thread-safe. A missing file
        // has lastModified and length of 0.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                .format(new Date(file.lastModified()));
        return new FileInfo(file.getName(), file.getAbsolutePath(), file.length(), time);
    }

    /** Bytes as B, KB, MB or GB with one decimal, e.g. 1536 gives "1.5 KB". */
    public static String formatSize(long size) {
        String[] units = {"B", "KB", "MB", "GB"};
        double v = size;
        int i = 0;
        // Units stop at GB, so 5 TB shows as "5120.0 GB".
        while (v >= 1024 && i < units.length - 1) {
            v /= 1024;
            i++;
        }
        // Plain bytes get no decimal, so 1000 gives "1000 B". Locale.US forces a dot as the
        // decimal separator.
        return i == 0 ? size + " B" : String.format(Locale.US, "%.1f %s", v, units[i]);
    }

    /** The icon of a document by its extension. */
    public static int getIconResId(Context context, String path) {
        // The path is lower-cased, so ".PDF" matches. Only the ending counts, never the content.
        String p = path.toLowerCase(Locale.US);
        if (p.endsWith(".doc") || p.endsWith(".docx")) {
            return R.drawable.tvc_file_word;
        } else if (p.endsWith(".xls") || p.endsWith(".xlsx")) {
            return R.drawable.tvc_file_xls;
        } else if (p.endsWith(".ppt") || p.endsWith(".pptx")) {
            return R.drawable.tvc_file_ppt;
        } else if (p.endsWith(".pdf")) {
            return R.drawable.tvc_file_pdf;
        }
        return R.drawable.tvc_file_other;
    }
}
