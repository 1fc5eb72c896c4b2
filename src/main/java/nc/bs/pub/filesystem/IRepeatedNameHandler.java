package nc.bs.pub.filesystem;

/**
 * name repeated, need to rename
 * 
 */
public interface IRepeatedNameHandler
{
	/**
	 * get new name from old name
	 * @param currentName
	 * @return the new name
	 */
	String getNewName(String currentName);
}
