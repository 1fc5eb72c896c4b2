/*
 * Stand-in for the iText library (left out: AGPL), type name only, no iText code. ofdrw-converter
 * 2.3.6 names this type in CommonUtil.convertOfdColor, a method it never calls; the JVM verifier
 * still loads the name when CommonUtil is linked, and ImageMaker and the PDFBox back end
 * (ConvertHelper.usePDFBox) both use CommonUtil.
 */
package com.itextpdf.kernel.colors;

public abstract class Color {
}
