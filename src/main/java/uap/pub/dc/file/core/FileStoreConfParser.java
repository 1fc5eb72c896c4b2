/*
 * SAX handler that reads file store configurations from an XML file under the NC home directory.
 * Each fileStoreConf element becomes a FileUploadConf holding its code and name attributes, the
 * key/value pairs of nested param elements, and the text of a fsvFactoryClsName element. Parsing
 * runs once, lazily, on the first getFileStoreConfList call, and the list is then cached.
 */
package uap.pub.dc.file.core;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;

import nc.bs.framework.common.RuntimeEnv;
import nc.bs.logging.Logger;

import fendetor.baseapp.xml.tool.XMLInstanceGenerate;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import uap.pub.dc.file.upload.FileUploadConf;

/**
 * 文档存储解析器<br/>
 */
public class FileStoreConfParser extends DefaultHandler {

	// 文档存储配置
	private List<FileUploadConf> listConf = null;

	// 配置文件路径
	private String filePath = null;

	private transient FileUploadConf storeConf = null;

	private StringBuilder sb = new StringBuilder();

	public FileStoreConfParser(String filePath) {
		this.filePath = filePath;
	}

	public List<FileUploadConf> getFileStoreConfList() {
		// The list is created before parsing because endElement adds to it. Once the list exists,
		// later calls never re-read the file, even if the list came out empty.
		if (this.listConf == null) {
			this.listConf = new ArrayList<>();
			this.parse();
		}
		return this.listConf;
	}

	private void parse() {
		try {
			String ncHome = RuntimeEnv.getInstance().getNCHome();
			SAXParser parser = XMLInstanceGenerate.getSAXParser();
			File confFile = new File(ncHome, this.filePath);
			// A missing file leaves the list empty. A parse error is logged and swallowed, and the
			// list keeps any configurations completed before the error.
			if (confFile.exists()) {
				parser.parse(confFile, this);
			}
		} catch (Exception e) {
			Logger.error(e.getMessage(), e);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		this.sb.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		if ("fsvFactoryClsName".equalsIgnoreCase(name)) {
			if (this.storeConf != null) {
				// Uses the text gathered since the previous end tag, trimmed to drop surrounding
				// whitespace.
				String clsName = this.sb.toString().trim();
				this.storeConf.setFileStoreViewFactoryClsName(clsName);
			}
		} else if ("fileStoreConf".equalsIgnoreCase(name)) {
			this.listConf.add(this.storeConf);
			this.storeConf = null;
		}
		// Clearing the buffer at every end tag keeps one element's text from leaking into the
		// next.
		this.sb.setLength(0);
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attrs) throws SAXException {
		if ("fileStoreConf".equalsIgnoreCase(name)) {
			this.storeConf = new FileUploadConf();
			String confCode = this.getEleAttr(attrs, "code", null);
			String confName = this.getEleAttr(attrs, "name", null);
			this.storeConf.setCode(confCode);
			this.storeConf.setName(confName);
		} else if ("param".equalsIgnoreCase(name)) {
			if (this.storeConf != null) {
				String key = this.getEleAttr(attrs, "key", null);
				String value = this.getEleAttr(attrs, "value", null);
				// A param without a key is skipped; a missing value is stored as null.
				if (key != null) {
					this.storeConf.putParamValue(key, value);
				}
			}
		}
	}

	private String getEleAttr(Attributes attrs, String key, String defValue) {
		String value = null;
		value = attrs.getValue(key);
		if (value == null) {
			value = defValue;
		}
		return value;
	}

}
