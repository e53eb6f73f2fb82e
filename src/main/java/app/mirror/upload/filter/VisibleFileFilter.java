/*
 * FileFilter that accepts every file or directory except those that File.isHidden reports as
 * hidden.
 */
package app.mirror.upload.filter;

import java.io.File;
import java.io.FileFilter;

public final class VisibleFileFilter implements FileFilter {

    public VisibleFileFilter() {
        super();
    }

    @Override
    public boolean accept(File pathname) {
        // On Android, as on other Unix-like systems, a file is hidden when its name starts with a
        // dot.
        return !pathname.isHidden();
    }
}
