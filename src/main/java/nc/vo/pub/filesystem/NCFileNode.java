/*
 * A Swing tree node for one file or folder whose user object is its name. It adds creator, time,
 * length and a lazily built map of NCFileVO keyed by path. Full paths come from walking up through
 * NCFileNode parents and joining names with "/". Children added through add are placed so that
 * folders come before files, each group in name order.
 */
package nc.vo.pub.filesystem;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public class NCFileNode extends DefaultMutableTreeNode implements Serializable {

	private static final long serialVersionUID = 28997604128597745L;
	
	private String creator = null;
	private boolean isFolder = false;
	/**
	 * Epoch milliseconds, defaulting to construction time; getTimeStr formats it in the JVM's
	 * default time zone.
	 */
	private long time = System.currentTimeMillis();
	private long fileLen = 0;
	
	private HashMap<String,NCFileVO> filemap;

	
	public HashMap<String,NCFileVO> getFilemap() {
		if(filemap == null){
			filemap = new HashMap<String,NCFileVO>();
		}
		return filemap;
	}

	
	public void  putFilemap(String filepath,NCFileVO filevo){
		getFilemap().put(filepath, filevo);
	}

	/**
	 * @return the fileLen
	 */
	public long getFileLen() {
		return fileLen;
	}

	/**
	 * @param fileLen the fileLen to set
	 */
	public void setFileLen(long fileLen) {
		this.fileLen = fileLen;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}


	public String getTimeStr(){
		SimpleDateFormat dFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
        
        return dFormat.format(new Date(time));
	}
	
	public NCFileNode(String name) {
		super(name);
	}
	
	public String getName(){
		// A null user object makes this throw NullPointerException.
		return getUserObject().toString();
	}
	
	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getFullPath(){
		StringBuilder sb = new StringBuilder();
		TreeNode parent = getParent();
		// Recursion stops at the first ancestor that is not an NCFileNode: root "r" with child "a"
		// and grandchild "b.txt" yields "r/a/b.txt".
		if(parent!=null&&parent instanceof NCFileNode){
			sb.append(((NCFileNode)parent).getFullPath());
		}
		if(sb.length()>0){
			sb.append("/");
		}
		sb.append(getName());
		return sb.toString();
	}
	
	public List<String> getFullPathStrings(){
		List<String>list = new ArrayList<String>();
		TreeNode parent = getParent();
		if(parent!=null&&parent instanceof NCFileNode){
			list.addAll(((NCFileNode)parent).getFullPathStrings());
		}
		list.add(getName());
		return list;
	}
	
	public boolean isFolder() {
		return isFolder;
	}

	public void setFolder(boolean isFolder) {
		this.isFolder = isFolder;
		// Keeps allowsChildren in step, so inserting under a node marked as a file throws
		// IllegalStateException.
		setAllowsChildren(isFolder);
	}

	public  void add(MutableTreeNode newChild) {
		insert(newChild,findIndex((NCFileNode)newChild));
	}
	
	
	public  void insert(MutableTreeNode newChild, int childIndex) {
		super.insert(newChild, childIndex);

	}
	
	// 文件夹排在文件之前，同类按名称排序
	public int findIndex(NCFileNode newChild){
		// Returns the first slot before which newChild sorts, using case-sensitive compareTo;
		// equal names go after. With [dirB, a.txt, c.txt], folder dirA gets 0 and file b.txt gets
		// 2.
		int count = getChildCount();
		int i = 0;
		for(i = 0;i < count;i++){
			TreeNode node = getChildAt(i);
			if(node instanceof NCFileNode){
				NCFileNode tempNode = (NCFileNode)node;
				if(tempNode.isFolder()){
					if(newChild.isFolder){
						if(newChild.getName().compareTo(tempNode.getName()) < 0){
							return i;
						}
					}
				}else{
					if(newChild.isFolder() || (newChild.getName().compareTo(tempNode.getName()) < 0)){
						return i;
					}
				}
			}
		}
		return i;
	}
	
	

}
