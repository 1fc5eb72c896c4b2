/*
 * Lazily provides a single document-store upload configuration. The instance is created with
 * double-checked locking. The configuration is built on the first getFsConf call from
 * ierp/sf/documentConfig.xml under the NC home: the first parsed entry is taken and its factory
 * class name is pointed at the matching local store factory by simple class name. If the file or
 * entries are missing, a DB-backed default using the current thread's data source placeholder is
 * used.
 */
package uap.pub.dc.transfer;

import java.io.File;
import java.util.List;

import nc.bs.framework.common.RuntimeEnv;
import nc.bs.logging.Logger;

import uap.bs.dc.file.db.DBFileStoreViewFactory;
import uap.bs.dc.file.disk.LocalFileStoreViewFactory;
import uap.bs.dc.file.ftp.FTPFileStoreViewFactory;
import uap.pub.dc.file.upload.FileUploadConf;
import uap.pub.dc.file.core.FileStoreConfParser;

public class DocumentStoreConfige {

	/**
	 * volatile lets other threads see the fully built instance after the unlocked null check.
	 */
	private static volatile DocumentStoreConfige instance = null;

	private final static String configFilePath = "ierp/sf/documentConfig.xml";

	private FileUploadConf fsConf = null;

	private DocumentStoreConfige() {

	}

	public static DocumentStoreConfige getInstance() {
		if (instance == null) {
			synchronized (DocumentStoreConfige.class) {
				if (instance == null) {
					instance = new DocumentStoreConfige();
				}
			}
		}
		return instance;
	}

	public FileUploadConf getFsConf() {

		// The result is cached after the first call, so later changes to the file are not read.
		if (fsConf == null) {
			final String ncHome = RuntimeEnv.getInstance().getNCHome();
			final File confFile = new File(ncHome, configFilePath);
			if (confFile.exists()) {
				// The existence check uses the absolute path under NC home, while the parser is
				// given the relative path.
				FileStoreConfParser parser = new FileStoreConfParser(
						configFilePath);
				List<FileUploadConf> list = parser.getFileStoreConfList();
				if (list != null && list.size() > 0) {
					fsConf = list.get(0);
					// 设置为标记的现有实现类
					String realClassName = fsConf
							.getFileStoreViewFactoryClsName();
					// Example: "x.y.FTPFileStoreViewFactory" gives "FTPFileStoreViewFactory"; a
					// name without a dot is kept whole. Unknown names are logged and keep their
					// original value.
					String calssName = realClassName
							.substring(realClassName.lastIndexOf(".") + 1);
					switch (calssName) {
					case "DBFileStoreViewFactory":
						fsConf.setFileStoreViewFactoryClsName(DBFileStoreViewFactory.class.getName());
						break;
					case "FTPFileStoreViewFactory":
						fsConf.setFileStoreViewFactoryClsName(FTPFileStoreViewFactory.class.getName());
						break;
					case "LocalFileStoreViewFactory":
						fsConf.setFileStoreViewFactoryClsName(LocalFileStoreViewFactory.class.getName());
						break;
					default:
						Logger.error("错误的逻辑");
						break;
					}
				}
			}
			// Reached when the file is missing or yields no entries; a first entry, matched or
			// not, is kept.
			if (fsConf == null) {
				fsConf = new FileUploadConf();
				fsConf.setFileStoreViewFactoryClsName(DBFileStoreViewFactory.class.getName());
				fsConf.putParamValue("dbfile.dsname", "${currThreadDsname}");
			}

		}
		return fsConf;
	}
}
