/*
 * Stand-in for the iText library (left out: AGPL), type name only, no iText code: the verifier
 * checks that this type, made in ofdrw's never-called CommonUtil.convertOfdColor, is a Color.
 */
package com.itextpdf.kernel.colors;

public class DeviceRgb extends Color {
}
