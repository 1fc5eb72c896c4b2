/*
 * Stand-in for the iText library (left out: AGPL), no iText code: ofdrw's FontLoader makes one from
 * its default font's bytes for its iText back end, which is not used here (ConvertHelper.usePDFBox());
 * the bytes are only kept.
 */
package com.itextpdf.io.font;

public class TrueTypeFont extends FontProgram {

    private final byte[] fontBytes;

    public TrueTypeFont(byte[] fontBytes) {
        this.fontBytes = fontBytes;
    }
}
