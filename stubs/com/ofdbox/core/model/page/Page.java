/*
 * Stand-in for the ofdbox page model: a page of a document, by its index.
 */
package com.ofdbox.core.model.page;

import com.ofdbox.core.model.document.Document;

public class Page {

    private final Document document;

    private final int index;

    public Page(Document document, int index) {
        this.document = document;
        this.index = index;
    }

    public Document getDocument() {
        return document;
    }

    /** 0-based */
    public int getIndex() {
        return index;
    }
}
