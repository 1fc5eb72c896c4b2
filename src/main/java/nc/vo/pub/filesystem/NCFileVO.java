/*
 * A serializable value object for one file-system entry, holding its path as a list of segments
 * split on "/" plus metadata such as pk, length, creator, times and an isdoc type flag. Name,
 * parent, grandparent and full paths are all rebuilt from that segment list, and reName, setPath
 * and changeParent rewrite it. clone copies every field declared here into a new object with its
 * own segment list.
 */
package nc.vo.pub.filesystem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import nc.vo.ml.NCLangRes4VoTransl;
import nc.vo.pub.ValidationException;
import nc.vo.pub.ValueObject;

public class NCFileVO extends ValueObject implements Serializable {

	@Override
	public void validate() throws ValidationException {

	}

	private static final long serialVersionUID = -8538372121442731737L;
	
	private String pk = null;
	private List<String> segsList = new ArrayList<String>();
	/**
	 * Defaults to creation time in epoch milliseconds, whereas modifytime defaults to 0.
	 */
	private long time = System.currentTimeMillis();
	private long fileLen = 0;
	private String creator = null;
	private boolean isFolder = false;
	
	private String isdoc = null;//记录文档中心文件的类型Y-文档中心文件、Z-文件系统模块文件、O-其他
	private String pk_doc;
	private String filedesc;
	private long modifytime;
	private String filetype;
	private int scantimes;
	private String modifier;//修改人
	

	public String getIsdoc() {
		return isdoc;
	}

	public void setIsdoc(String isdoc) {
		this.isdoc = isdoc;
	}
	
	public boolean isDoc(){
		// Only "y", in any case, counts as doc, and isFs likewise tests only "z"; null or "o"
		// satisfies neither.
		return isdoc == null ? false :isdoc.equalsIgnoreCase("y");
	}

	public boolean isFs(){
		return isdoc != null && isdoc.equalsIgnoreCase("z");
	}
	
	public String getFiletype() {
		return filetype;
	}

	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}

	public long getModifytime() {
		return modifytime;
	}

	public void setModifytime(long modifytime) {
		this.modifytime = modifytime;
	}

	public int getScantimes() {
		return scantimes;
	}

	public void setScantimes(int scantimes) {
		this.scantimes = scantimes;
	}

	public String getModifier() {
		return modifier;
	}

	public void setModifier(String modifier) {
		this.modifier = modifier;
	}

	public String getPk_doc() {
		return pk_doc;
	}

	public void setPk_doc(String pk_doc) {
		this.pk_doc = pk_doc;
	}


	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getFileLen() {
		return fileLen;
	}

	public void setFileLen(long fileLen) {
		this.fileLen = fileLen;
	}

	public String getName() {
		// The last segment, or null when no path has been set.
		if (segsList.size() > 0) {
			return segsList.get(segsList.size() - 1);
		} else
			return null;
	}

	
	public void reName(String newName){
		// Backslashes count as slashes, so "a\b" is rejected as well as "a/b". With no segments
		// the call changes nothing.
		if(newName.replace('\\', '/').indexOf('/') != -1)
			throw new RuntimeException(NCLangRes4VoTransl.getNCLangRes().getStrByID("sfbase", "NCFileVO-000000"));/*fileName cannot contain '/' character*/
		if(segsList.size()>0){
			segsList.set(segsList.size() -1, newName);
		}
	}
	
	public void setPath(String path) {
		refreshSegsList(path);
	}
    private void refreshSegsList(String path) {
    	// Tokenizing on "/" drops empty segments and each token is trimmed, so "/a//b/" and " a /
    	// b" both yield [a, b]. A null path leaves the list empty.
    	segsList.clear();
        if(path!=null)
        {
            StringTokenizer st = new StringTokenizer(path, "/");          
            while(st.hasMoreTokens())
            {
                String str = st.nextToken().trim();                
                segsList.add(str);
            }
        }
    }
    public String getPk() {
		return pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public NCFileVO(){
		
	}
	public NCFileVO(String path){
		setPath(path);
	}
	
	public String getParentpath(){
		// Joins all but the last segment, so "a/b/c" gives "a/b" and a one-segment path returns an
		// empty string.
		StringBuilder sb = new StringBuilder();
		for(int i = 0;i < segsList.size() - 1;i++){
			if(sb.length() > 0)
				sb.append("/");
			sb.append(segsList.get(i));
		}
		return sb.toString();
	}
	
	public String getFullPath(){
		// Rebuilt from segments, so slashes dropped by setPath do not come back: "/a//b/" returns
		// as "a/b".
		StringBuilder sb = new StringBuilder();
		for(int i = 0;i < segsList.size();i++){
			if(sb.length() > 0)
				sb.append("/");
			sb.append(segsList.get(i));
		}
		return sb.toString();
	}
	
    public String getParentName(){
    	String pName=null;
    	int size=segsList.size();
    	// The second-to-last segment, or null for fewer than two segments.
    	if(size>=2){
    		pName=segsList.get(size-2);
    	}
    	return pName;
    }
    
    public String getParentParentPath(){//取父父目录路径值
    	String ppPath=null;
    	// Requires more than two segments: "a/b/c" gives "a", while "b/c" gives null.
    	if(segsList.size()>2){
    		StringBuilder sb = new StringBuilder();
    		for(int i=0;i<segsList.size() - 2;i++){
    			if(sb.length()>0){
    				sb.append("/");
    			}
    			sb.append(segsList.get(i));
    		}
    		ppPath=sb.toString();
    	}
    	return ppPath;
    }
	
	public boolean isFolder() {
		return isFolder;
	}

	public void setFolder(boolean isFolder) {
		this.isFolder = isFolder;
	}

	@Override
	public NCFileVO clone(){
		NCFileVO theVO = new NCFileVO();
		theVO.creator = creator;
		theVO.isFolder = isFolder;
		theVO.pk = pk;
		theVO.time = time;
		theVO.fileLen = fileLen;
		theVO.segsList = new ArrayList<String>();
		theVO.segsList.addAll(segsList);
		theVO.isdoc = isdoc;
		theVO.pk_doc = pk_doc;
		theVO.modifier = modifier;
		theVO.filedesc = filedesc;
		theVO.modifytime = modifytime;
		theVO.scantimes = scantimes;
		theVO.filetype = filetype;
		return theVO;
	}

	
	/**
	 * Replaces as many leading segments as parentFile has with newParentFile's segments, so this
	 * VO must lie under parentFile. Moving "a/b/x.txt" from "a/b" to "c" gives "c/x.txt".
	 */
	public void changeParent(NCFileVO parentFile,NCFileVO newParentFile){
		List<String> newList = new ArrayList<String>();
		newList.addAll(newParentFile.segsList);
	
		for(int i=parentFile.segsList.size();i< segsList.size();i++){
			newList.add(segsList.get(i));
		}
		
		segsList.clear();
		segsList =newList;
	}
	
	public void setFiledesc(String filedesc) {
		this.filedesc = filedesc;
	}

	public String getFiledesc() {
		return filedesc;
	}

	@Override
	public String getEntityName() {
		return null;
	}
	
}
