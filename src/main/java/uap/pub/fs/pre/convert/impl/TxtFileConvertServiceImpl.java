package uap.pub.fs.pre.convert.impl;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;

import org.apache.poi.util.IOUtils;

import uap.pub.fs.domain.basic.FileHeader;
import uap.pub.fs.util.FsLogger;

/**
 * Shows plain text as escaped HTML, decoding it with the encoding of a leading byte-order mark;
 * text without one is UTF-8 when it decodes as such, else GBK.
 */
public class TxtFileConvertServiceImpl extends AbstractFileConvertServiceImpl {

	@Override
	@SuppressWarnings("resource")
	public void convert2Html(FileHeader fileHeader, InputStream input, OutputStream output) throws IOException {
		InputStreamReader reader = null;
		// The whole input is held in memory so it can be read twice: once to check the mark and
		// once to decode.
		ByteArrayOutputStream outputTemp = new ByteArrayOutputStream();
		IOUtils.copy(input, outputTemp);
		InputStream markInput = new ByteArrayInputStream(outputTemp.toByteArray());
		InputStream textInput = new ByteArrayInputStream(outputTemp.toByteArray());
		// 获取文本编码，用于选择相应的编码转换成字符串
		int mark = (markInput.read() << 8) + markInput.read();
		String code = "";
		switch (mark) {
		case 0xefbb:
			code = "UTF-8";
			break;
		case 0xfffe:
			code = "Unicode";
			break;
		case 0xfeff:
			code = "UTF-16BE";
			break;
		case 0xefbbf:
			code = "UTF-8";
			break;
		default:
			// Text without a mark is UTF-8 when it decodes as such, else GBK.
			try {
				StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(outputTemp.toByteArray()));
				code = "UTF-8";
			} catch (CharacterCodingException e) {
				code = "GBK";
			}
		}
		try {
			// textInput is decoded from its first byte, so the mark bytes are passed to the decoder
			// too.
			reader = new InputStreamReader(textInput, code);
			// 每次一个缓冲区进行读操作
			BufferedReader br = new BufferedReader(reader);
			char[] buf = new char[1024];
			// 文件编码暂时默认用UTF-8
			output.write("<html style=\"background-color: #fff;\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"></meta></head>"
					.getBytes("UTF-8"));
			int len;
			boolean cr = false;
			while ((len = br.read(buf)) != -1) {
				String text = new String(buf, 0, len);
				// a CRLF split between two reads gives one <br> too
				if (cr && text.startsWith("\n")) {
					text = text.substring(1);
				}
				cr = text.endsWith("\r");
				// 文本内容按纯文本显示，转义HTML特殊字符
				text = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
				// 格式化文本，使换行后的文字能在html中较好的展示
				if (text.indexOf("\r\n") > -1) {
					// "\r\n" is replaced before "\n" and "\r" so each CRLF gives a single <br>.
					text = text.replaceAll("\r\n", "<br>");
				}
				if (text.indexOf("\n") > -1) {
					text = text.replaceAll("\n", "<br>");
				}
				if (text.indexOf("\r") > -1) {
					text = text.replaceAll("\r", "<br>");
				}
				output.write(text.getBytes("UTF-8"));
			}
			output.write("</html>".getBytes("UTF-8"));
		} finally {
			// Only the reader is closed. output belongs to the caller and stays open.
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				FsLogger.error(e.getMessage());
				FsLogger.error(" preview 生成预览文件后上传失败");
			}
		}
	}

	@Override
	public void convert(FileHeader fileHeader, InputStream input, OutputStream output) throws IOException {
		convert2Html(fileHeader, input, output);
	}

}
