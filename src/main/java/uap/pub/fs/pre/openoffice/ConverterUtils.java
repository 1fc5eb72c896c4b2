package uap.pub.fs.pre.openoffice;

import uap.pub.jodconverter.OfficeDocumentConverter;

// PLACEHOLDER phase 2
public class ConverterUtils {
	public static ConverterUtils getInstans() { return new ConverterUtils(); }
	public OfficeDocumentConverter getDocumentConverter() { throw new UnsupportedOperationException(); }
}
