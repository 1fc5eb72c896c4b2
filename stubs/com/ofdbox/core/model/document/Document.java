/*
 * Stand-in for the ofdbox document model: the pages of an ofdrw reader. The reader (and its
 * unpacked temp folder) is closed once the document and its pages are no longer used.
 */
package com.ofdbox.core.model.document;

import java.io.IOException;
import java.lang.ref.Cleaner;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.ofdbox.core.model.page.Page;

public class Document {

    private static final Cleaner CLEANER = Cleaner.create();

    private final org.ofdrw.reader.OFDReader reader;

    private final List<Page> pages = new ArrayList<Page>();

    public Document(final org.ofdrw.reader.OFDReader reader) {
        this.reader = reader;
        for (int i = 0; i < reader.getNumberOfPages(); i++) {
            pages.add(new Page(this, i));
        }
        CLEANER.register(this, () -> {
            try {
                reader.close();
            } catch (IOException e) {
                // only a temp folder is left behind
            }
        });
    }

    public List<Page> getPages() {
        return Collections.unmodifiableList(pages);
    }

    public org.ofdrw.reader.OFDReader getReader() {
        return reader;
    }
}
