/*
 * Contract for converters that read a stored file from an input stream and write a preview form of
 * it to an output stream. FilePreFactory picks an implementation by file type and calls convert.
 */
package uap.pub.fs.pre.convert.itf;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import uap.pub.fs.domain.basic.FileHeader;

public interface IFileConvertService {
	/***
	 * 文档预览方法
	 * @param fileHeader 文件信息
	 * @param inputStream
	 * @param outputStream
	 * @throws IOException 
	 */
	public void convert(final FileHeader fileHeader, InputStream inputStream, OutputStream outputStream) throws IOException, Exception;
	public void convert2Html(final FileHeader fileHeader, InputStream inputStream, OutputStream outputStream) throws IOException, Exception;
	/**
	 * Unlike convert and convert2Html, the PDF and image variants declare only IOException.
	 */
	public void convert2Pdf(final FileHeader fileHeader, InputStream inputStream, OutputStream outputStream) throws IOException;
	public void convert2Image(final FileHeader fileHeader, InputStream inputStream, OutputStream outputStream) throws IOException;	

}
