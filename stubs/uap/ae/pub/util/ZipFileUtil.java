/*
 * Stand-in for the application server's zip helper.
 */
package uap.ae.pub.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipFileUtil {

    /** The content of one entry; closing the stream closes the zip file. */
    public static InputStream getInputStream(File zip, String entryName) throws IOException {
        final ZipFile zipFile = new ZipFile(zip);
        ZipEntry entry = zipFile.getEntry(entryName);
        if (entry == null) {
            zipFile.close();
            throw new FileNotFoundException(entryName + " is not in " + zip);
        }
        return new FilterInputStream(zipFile.getInputStream(entry)) {
            @Override
            public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    zipFile.close();
                }
            }
        };
    }
}
