/*
 * Resolves a repeated name by prefixing it: "a.txt" becomes "copy of a.txt".
 */
package nc.bs.pub.filesystem;

public class DefaultRepeatedNameHandler implements IRepeatedNameHandler
{
	@Override
	public String getNewName(String currentName)
	{
		return "copy of " + currentName;
	}
}
