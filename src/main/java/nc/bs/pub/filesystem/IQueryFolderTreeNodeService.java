/*
 * Exposes only the two folder-tree queries, with signatures identical to those in
 * IFileSystemService.
 */
package nc.bs.pub.filesystem;

import nc.vo.pub.BusinessException;
import nc.vo.pub.filesystem.NCFileNode;

public interface IQueryFolderTreeNodeService {

	NCFileNode getNCFileNodeTreeAndCreateAsNeed(String parentPath,String newfoldName) throws BusinessException;
	
	NCFileNode queryNCFileNodeTree(String parentpath) throws BusinessException;

}
