/*
 * Implements IAttachmentOperation by treating the download key as a local file path and copying
 * that file's bytes to the given stream. The other three operations do nothing or return null.
 */
package nc.pub.attachment.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import nc.bs.logging.Logger;
import nc.pub.attachment.config.itf.IAttachmentOperation;
import nc.vo.pub.BusinessException;
import nc.vo.pub.filesystem.NCFileVO;

public class DownloadAttachmentTestImp implements IAttachmentOperation {

	/* (non-Javadoc)
	 * @see nc.pub.attachment.config.itf.IAttachmentOperation#downloadSelectAttachmentFiles(java.lang.String, java.io.OutputStream)
	 */
	@Override
	public void downloadSelectAttachmentFiles(String downloadkey, OutputStream os)
			throws BusinessException {
		// Relative keys resolve against the JVM's working directory.
		File file = new File(downloadkey);
        FileInputStream fis = null;
		try {
            fis = new FileInputStream(file);
            // Copies one byte per read and flushes after every write, so a 1,000-byte file takes
            // 1,001 reads and 1,000 flushes; -1 marks end of file.
            int b = fis.read();
            while(b!=-1){
            	os.write(b);
            	b = fis.read();
				os.flush();
            }	
		} catch (FileNotFoundException e) {
			// Both failures are logged and rethrown as BusinessException carrying the original
			// exception as cause.
			Logger.error(e.getMessage(),e);
			throw new BusinessException(e.getMessage(), e);
		} catch (IOException e) {
			Logger.error(e.getMessage(),e);
			throw new BusinessException(e.getMessage(), e);
		}finally{
			// Closes the caller's OutputStream as well, even after a failure; close errors are
			// only logged, by message alone.
			try {
				if(fis!=null)
					fis.close();
				if(os!=null)
					os.close();
			} catch (Exception e2) {
				Logger.error(e2.getMessage());
			}
		}
	}

	/* (non-Javadoc)
	 * @see nc.pub.attachment.config.itf.IAttachmentOperation#getDownloadURL(java.lang.String)
	 */
	@Override
	public String getDownloadURL(String downloadkey) throws BusinessException {
		return null;
	}

	/* (non-Javadoc)
	 * @see nc.pub.attachment.config.itf.IAttachmentOperation#downloadSmallImg(java.lang.String, java.lang.String, java.lang.String, int, int)
	 */
	@Override
	public void downloadSmallImg(String imgdata, String downloadkey,
			String imgtype, int width, int height) throws BusinessException {

	}

	/* (non-Javadoc)
	 * @see nc.pub.attachment.config.itf.IAttachmentOperation#deleteExtendAtrr(nc.vo.pub.filesystem.NCFileVO, java.lang.Object)
	 */
	@Override
	public void deleteExtendAtrr(NCFileVO filevo,Object userobj)
			throws BusinessException {

	}

}
