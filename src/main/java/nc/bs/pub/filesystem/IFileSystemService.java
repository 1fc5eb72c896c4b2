/*
 * Declares the file-system service. It can build and query NCFileNode trees from a parent path,
 * and create plain, stream-backed, reference and cloud file nodes. It can delete one or many
 * paths, copy with an FSOption or an IRepeatedNameHandler deciding what happens on a name clash,
 * and rename or count children. It streams content to an OutputStream and reads or updates
 * NCFileVO attributes by path, pk or pk_doc. All methods except the last two declare
 * BusinessException.
 */
package nc.bs.pub.filesystem;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import nc.vo.pub.BusinessException;
import nc.vo.pub.filesystem.NCFileNode;
import nc.vo.pub.filesystem.NCFileVO;

public interface IFileSystemService {

	NCFileNode queryNCFileNodeTree(String parentpath) throws BusinessException;

	NCFileNode createNewFileNode(String parentpath,String displayname,String creator) throws BusinessException;
	
	NCFileNode createNewFileNodeWithStream(String parentpath,String displayname,String creator,InputStream is,long fileSize) throws BusinessException;

	NCFileNode createRefFileNode(String parentpath,String displayname,String refPath) throws BusinessException;
	
	void deleteNCFileNode(String parentpath) throws BusinessException;
	
	/**
	 * Same signature as in IQueryFolderTreeNodeService, as is queryNCFileNodeTree above.
	 */
	NCFileNode getNCFileNodeTreeAndCreateAsNeed(String parentPath,String newfoldName) throws BusinessException;

	void downLoadFile(String fullPath,OutputStream os) throws BusinessException;
	
	void showFileInWeb(String fullPath,OutputStream os) throws BusinessException;
	
	void deleteNCFileNodes(String[] paths) throws BusinessException;
	
	boolean isExist(String parentpath) throws BusinessException;
	
	/**
	 * FSOption chooses the outcome when the destination exists: overwrite it, skip it, stop and
	 * return, or copy under another name.
	 */
	void copyTo(String srcpath, String destpath, FSOption op) throws BusinessException;
	
	void copyTo(String srcpath, String destpath, FSOption op, boolean recursive) throws BusinessException;
	
	/**
	 * Instead of an FSOption, the handler supplies the new name for a clashing destination;
	 * DefaultRepeatedNameHandler turns "x" into "copy of x".
	 */
	void copyToWithRename(String srcpath, String destpath, IRepeatedNameHandler handler) throws BusinessException;
	
	boolean rename(String fullpath,String newName) throws BusinessException;
	
	int childsCount(String parent, boolean excludeFolder) throws BusinessException;
	
	/**
	 * 更新附件部分属性
	 * @param fileVO
	 * @param fullPath
	 * @throws BusinessException
	 */
	boolean updateFileAttribute(NCFileVO fileVO,String fullPath) throws BusinessException;

	/**
	 * 更新浏览次数
	 * @param fullPath
	 * @throws BusinessException
	 */
	boolean updateBrowseTimes(String fullPath) throws BusinessException;

	NCFileVO[] queryFileVOsByPathList(List<String> paths) throws BusinessException;
	
	void downLoadSmallFileByPK(List<String> docs,OutputStream os) throws BusinessException;
	
	boolean insertURLFileVO(NCFileVO url) throws BusinessException;
	
	NCFileNode createCloudFileNode(String parentpath,String displayname,NCFileVO cloudFile) throws BusinessException;
	
	NCFileVO[] queryFileVOsByPKsAndBaseAtrrs(List<String> pks, List<String> basedocs)
            throws BusinessException;
	
	boolean updateFileAttributeByPK(NCFileVO fileVO,String pk) throws BusinessException;

	/**
	 * Unlike every other method here, these two declare no checked exception.
	 */
	NCFileVO[] queryNCFileVOsByPkDoc(String pk_doc);

	boolean updateBrowseTimesByPkdoc(String pk_doc);
}
