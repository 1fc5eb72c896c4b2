/*
 * Eager singleton: the converter is made once at class initialization, and getInstans always
 * returns the same instance, so all callers share one OfficeDocumentConverter.
 */
package uap.pub.fs.pre.openoffice;

import uap.pub.jodconverter.OfficeDocumentConverter;

/**
 * Holds the one office converter that the previews share.
 */
public class ConverterUtils {

	private static final ConverterUtils INSTANCE = new ConverterUtils();

	private final OfficeDocumentConverter converter = new OfficeDocumentConverter();

	private ConverterUtils() {
	}

	public static ConverterUtils getInstans() {
		return INSTANCE;
	}

	public OfficeDocumentConverter getDocumentConverter() {
		return converter;
	}
}
