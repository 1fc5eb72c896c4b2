/*
 * Downloads a file on the local server. It checks that the configured store data source is one of
 * the server's configured data sources, opens a file store view built from the document store
 * configuration, and reads the file at the FileVO's real path into the caller's stream. The view
 * is always closed afterwards, and the meta data source plays no part here.
 */
package uap.pub.dc.fileSystem;

import java.io.OutputStream;
import java.io.Serializable;

import nc.bs.framework.server.ServerConfiguration;
import nc.bs.logging.Logger;

import org.apache.commons.lang3.ArrayUtils;

import uap.pub.dc.file.upload.FileUploadConf;
import uap.pub.dc.file.core.FileStoreViewGenerator;
import uap.pub.dc.file.core.IFileStoreView;
import uap.pub.dc.transfer.DocumentStoreConfige;
import uap.pub.fs.exception.FileStorageException;

public class LocalFilePersistence implements IPersistence{

	private String dcDsName_Store = null;

	public LocalFilePersistence(String dcDsName_Store) {
		this.dcDsName_Store = dcDsName_Store;
		Logger.debug("=========initialize LocalFilePersistence with dsname is " + dcDsName_Store);
	}
	
	@Override
	public Object download(Serializable fileVO,OutputStream output) throws Exception {
		return download(fileVO, output, 0);
	}

	public Object download(Serializable fileVO,OutputStream output, long begin) throws Exception {
		// Any argument that is not a FileVO is ignored, and the method returns null without
		// writing anything.
		if (fileVO instanceof FileVO) {
			FileVO fileInfo = (FileVO) fileVO;
			String fileName = fileInfo.getFileName();
			if (fileName == null){
				fileName = "download.txt";
			}
			String path = fileInfo.getRealpath();
			IFileStoreView fsv = null;
			try {
				String[] propDSs = ServerConfiguration.getServerConfiguration().getDataSourceNames();
				if (ArrayUtils.isEmpty(propDSs)) {
					throw new FileStorageException("No effective datasource!");
				}
				// Case-insensitive match, so a store name of "DESIGN" passes if the server lists
				// "design"; a null store name passes only if the list holds a null entry.
				if(!this.contains(propDSs, dcDsName_Store,true)){
					throw new FileStorageException("The datasource is not effective!");
				}
				fsv = getFilesView();
				fsv.setUserDataSource(dcDsName_Store);
				fsv.openConnection(null);
				// begin is passed through unchanged; the two-argument overload passes 0.
				fsv.readFile(path, output, begin);
			} catch (Exception e) {
				// The error is logged and rethrown unchanged, and the finally block still closes
				// the view.
				Logger.error(e);
				throw e;
			} finally {
				if (fsv != null)
					fsv.closeConnection();
			}
		}
		return null;
	}

	private IFileStoreView getFilesView() throws Exception {
		FileUploadConf conf = DocumentStoreConfige.getInstance().getFsConf();
		return FileStoreViewGenerator.generatorFileStoreView(conf);
	}

	/**
	 * The meta data source name is not stored: this setter does nothing and getMetaDsName always
	 * returns null.
	 */
	@Override
	public void setMetaDsName(String dcDsName_Meta) {
	}

	@Override
	public String getMetaDsName() {
		return null;
	}
	
	/**
	 * To check whether the array contains this string.
	 * If ignoreCase, the case will ignore,or not.
	 */
	private boolean contains(String[] array, String stringToFind,
			boolean ignoreCase) {
		if (array == null) {
			return false;
		}
		if (stringToFind == null) {
			for (String item : array) {
				if (item == null) {
					return true;
				}
			}
		}else{
			for (String item : array) {
				if (ignoreCase) {
					if(stringToFind.equalsIgnoreCase(item)){
						return true;
					}
				} else {
					if(stringToFind.equals(item)){
						return true;
					}
				}
			}
			
		}
		return false;
	}

}
