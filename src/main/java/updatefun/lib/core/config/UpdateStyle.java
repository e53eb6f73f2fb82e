package updatefun.lib.core.config;

/** How a download shows its progress: 1 in DownLoadDialog, 2 in a notification. */
public class UpdateStyle {
    /**
     * Any value other than 2 shows the download in DownLoadDialog.
     */
    public static int mode = 1;
}
