/*
 * Per-storage operations: write the file named by a download key to a stream, return a download
 * URL for a key, handle a small image with a given type, width and height, and delete extended
 * attributes of an NCFileVO.
 */
package nc.pub.attachment.config.itf;

import java.io.OutputStream;

import nc.vo.pub.BusinessException;
import nc.vo.pub.filesystem.NCFileVO;

/**
 * 定制特定文件系统远程操作类
 */
public interface IAttachmentOperation {

	public  void downloadSelectAttachmentFiles(String downloadkey,OutputStream os)throws BusinessException ;
	
	public  String  getDownloadURL(String downloadKey)throws BusinessException;
	
	public  void downloadSmallImg(String imgdata,String path,String imgtype,int width,int height)throws BusinessException; 
	
	public void deleteExtendAtrr(NCFileVO filevo,Object userobj)throws BusinessException;
	
}
