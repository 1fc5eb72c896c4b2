/*
 * Renders OFD documents for preview. convert2Pdf converts with ofdrw's ConvertHelper.
 * convert2Image and convert2Html first copy the input to a temp .ofd, read it with ofdbox, and
 * rasterize each page of the first document only. The PDF and HTML results are streamed to output
 * and then handed to uploadConvertFile under the original base name. convert is the HTML preview.
 */
package uap.pub.fs.pre.convert.impl;

import com.ofdbox.convertor.img.Ofd2Img;
import com.ofdbox.core.OFDReader;
import com.ofdbox.core.model.OFD;
import com.ofdbox.core.model.page.Page;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import nc.bs.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.ofdrw.converter.ConvertHelper;

import uap.pub.fs.domain.basic.FileHeader;

public class OfdFileConvertServiceImpl extends AbstractFileConvertServiceImpl {

	@Override
	public void convert2Pdf(FileHeader fileHeader, InputStream input, OutputStream output) throws IOException {
		// The base name ends at the first dot, so "report.v2.ofd" gives "report.pdf". A name with
		// no dot makes indexOf return -1, and substring then throws
		// StringIndexOutOfBoundsException.
		String fileName = fileHeader.getName().substring(0, fileHeader.getName().indexOf(".")) + ".pdf";
		File tempFile = File.createTempFile("aaa", ".pdf");
		OutputStream outputTemp = new FileOutputStream(tempFile);
		// Selects ofdrw's PDFBox backend before the conversion runs.
		ConvertHelper.usePDFBox();
		ConvertHelper.toPdf(input, outputTemp);
		// The temp stream is closed before the file is reopened for reading, so the whole PDF is
		// on disk before the copy starts.
		outputTemp.close();
		InputStream inputPre = new FileInputStream(tempFile);
		IOUtils.copyLarge(inputPre,output,new byte[1024]);
		inputPre.close();
		// The temp PDF is not deleted here because the upload thread reads it and deletes it after
		// a successful upload.
		super.uploadConvertFile(fileHeader, fileName, tempFile);
	}

	@Override
	public void convert2Image(FileHeader fileHeader, InputStream input, OutputStream output) throws IOException {
		String fileName = fileHeader.getName().substring(0, fileHeader.getName().indexOf(".")) + ".jpg";
		// OFDReader.read takes a File, so the input stream is first saved to a temp .ofd.
		File tempFile = File.createTempFile("aaa", ".ofd");
		OutputStream outputTemp = new FileOutputStream(tempFile);
		IOUtils.copy(input,outputTemp);
		outputTemp.close();
		OFDReader reader = new OFDReader();
		reader.getConfig().setValid(false);
		OFD ofd = reader.read(tempFile);
		Ofd2Img ofd2Img = new Ofd2Img();
		ofd2Img.getConfig().setDrawBoundary(false);
		// Each page is written as its own JPEG to the same output, so a multi-page document yields
		// several JPEG images one after another.
		for (Page page : ofd.getDocuments().get(0).getPages()) {
			BufferedImage image = ofd2Img.toImage(page, 30);
			ImageIO.write(image, "JPEG", output);
		}
		// The temp OFD is removed only after every page has been rendered from it.
		tempFile.delete();
	}

	@Override
	public void convert2Html(FileHeader fileHeader, InputStream input, OutputStream output) throws IOException {
		String fileName = fileHeader.getName().substring(0, fileHeader.getName().indexOf(".")) + ".html";
		File tempFile = File.createTempFile("aaa", ".ofd");
		OutputStream outputTemp = new FileOutputStream(tempFile);
		IOUtils.copy(input,outputTemp);
		outputTemp.close();
		OFDReader reader = new OFDReader();
		reader.getConfig().setValid(false);
		OFD ofd = reader.read(tempFile);
		Ofd2Img ofd2Img = new Ofd2Img();
		ofd2Img.getConfig().setDrawBoundary(false);
		// The HTML is built in a second temp file, which is the file that gets uploaded. The temp
		// OFD is only the source.
		File tempHtmlFile = File.createTempFile("ofd", ".html");
		OutputStream htmlOutputTemp = new FileOutputStream(tempHtmlFile);
		StringBuffer sb = new StringBuffer();
		sb.append("<!DOCTYPE html><html><head>");
		sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"></meta> ");
		sb.append("</head><body style = \"background-color: #fff;font-family:SimSun\">");
		for (Page page : ofd.getDocuments().get(0).getPages()) {
			// Pages are rendered with 15 here, half the value convert2Image passes.
			BufferedImage image = ofd2Img.toImage(page, 15);
			sb.append(getBase64(image));
			// Each page's image tag is flushed and the buffer is emptied, so only one page's
			// base64 text is held in memory at a time.
			tranStr2Out(sb, htmlOutputTemp);
		}
		sb.append("<div>");
		sb.append("</div></body></html>");
		tranStr2Out(sb, htmlOutputTemp);
		htmlOutputTemp.close();
		InputStream inputPre = new FileInputStream(tempHtmlFile);
		IOUtils.copy(inputPre,output);
		inputPre.close();
		// The upload thread owns tempHtmlFile from here. Only the temp OFD is deleted in this
		// method.
		super.uploadConvertFile(fileHeader, fileName, tempHtmlFile);
		tempFile.delete();
	}

	/**
	 * Encodes the image as JPEG in MIME base64, which puts line breaks in the text, and wraps it
	 * in a paragraph with a data-URI img tag. If ImageIO.write fails, the error is logged and the
	 * buffer is still empty, so an empty string is returned and that page adds nothing.
	 */
	public String getBase64(BufferedImage image) {
		StringBuffer sb = new StringBuffer();
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			ImageIO.write(image, "jpg", stream);
			sb.append(Base64.getMimeEncoder().encodeToString((stream.toByteArray())));
			sb.insert(0, "<p><img style=\"max-width: 100%\" src=\"data:jpg;base64,");
			sb.append("\" /></p>");
		} catch (IOException e) {
			Logger.error(e.getMessage());
		}
		return sb.toString();
	}

	@Override
	public void convert(FileHeader fileHeader, InputStream input, OutputStream output) throws IOException {
		convert2Html(fileHeader, input, output);
	}

}
