/*
 * Stand-in for the ofdbox OFD package model: the documents of a package read by ofdrw.
 */
package com.ofdbox.core.model;

import java.util.Collections;
import java.util.List;

import com.ofdbox.core.model.document.Document;

public class OFD {

    private final List<Document> documents;

    /** ofdrw renders the package's default document, so that is the one listed. */
    public OFD(org.ofdrw.reader.OFDReader reader) {
        this.documents = Collections.singletonList(new Document(reader));
    }

    public List<Document> getDocuments() {
        return documents;
    }
}
