/*
 * File filter that accepts directories and rejects every other file.
 */
package app.util;

import java.io.File;
import java.io.FileFilter;

public final class DirectoryFilter implements FileFilter {
        @Override
        public boolean accept(File f) {
                return f.isDirectory();
        }

}
