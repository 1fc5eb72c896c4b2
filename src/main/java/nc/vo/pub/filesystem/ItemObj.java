/*
 * Pairs a display name with a root name; toString returns only the display name, so that text
 * appears wherever the object is rendered through toString.
 */
package nc.vo.pub.filesystem;

public class ItemObj {
	private String rootname;
	private String dispname;
	
	/**
	 * Takes the display name first, then the root name.
	 */
	public ItemObj(String disname,String rtname){
		this.dispname=disname;
		this.rootname=rtname;
	}

	public String getDispname() {
		return dispname;
	}

	public void setDispname(String dispname) {
		this.dispname = dispname;
	}

	public String getRootname() {
		return rootname;
	}

	public void setRootname(String rootname) {
		this.rootname = rootname;
	}
	
	public String toString(){
		return this.dispname;
	}
}
