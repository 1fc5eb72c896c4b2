/*
 * Stand-in for the iText library (left out: AGPL), type name only, no iText code: ofdrw-converter
 * 2.3.6 names this type in its FontLoader, which both the page renderer (ImageMaker) and the PDFBox
 * back end call for text; the verifier loads it when FontLoader is linked.
 */
package com.itextpdf.io.font;

public abstract class FontProgram {
}
