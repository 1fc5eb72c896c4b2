/*
 * Stand-in for the application server's office document converter: hands on to jodconverter-local
 * and a local LibreOffice, started once on first use. The system property office.home may name
 * the office installation; else jodconverter looks for it.
 */
package uap.pub.jodconverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import org.jodconverter.core.document.DefaultDocumentFormatRegistry;
import org.jodconverter.core.document.DocumentFormat;
import org.jodconverter.core.office.OfficeException;
import org.jodconverter.core.office.OfficeManager;
import org.jodconverter.local.LocalConverter;
import org.jodconverter.local.office.LocalOfficeManager;

public class OfficeDocumentConverter {

    private static OfficeManager officeManager;

    /** Converts in (of the format of srcExt, e.g. "docx") into out in the format of targetExt. */
    public void convert(InputStream in, OutputStream out, String srcExt, String targetExt) throws IOException {
        DocumentFormat source = format(srcExt);
        DocumentFormat target = format(targetExt);
        try {
            LocalConverter.make(officeManager()).convert(in).as(source).to(out).as(target).execute();
        } catch (OfficeException | IllegalStateException e) {
            throw new IOException("office conversion " + srcExt + " -> " + targetExt + " failed: " + e.getMessage(), e);
        }
    }

    private static DocumentFormat format(String ext) throws IOException {
        DocumentFormat format = ext == null ? null
                : DefaultDocumentFormatRegistry.getFormatByExtension(ext.toLowerCase(Locale.ROOT));
        if (format == null) {
            throw new IOException("unknown document format: " + ext);
        }
        return format;
    }

    private static synchronized OfficeManager officeManager() throws OfficeException {
        if (officeManager == null) {
            LocalOfficeManager.Builder builder = LocalOfficeManager.builder();
            String home = System.getProperty("office.home");
            if (home != null && !home.isEmpty()) {
                builder.officeHome(home);
            }
            final LocalOfficeManager manager = builder.build();
            manager.start();
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    manager.stop();
                } catch (OfficeException e) {
                    // the process ends anyway
                }
            }));
            officeManager = manager;
        }
        return officeManager;
    }
}
