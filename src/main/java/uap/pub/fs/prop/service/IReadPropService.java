/*
 * Remote counterpart that FsPropertyReader uses off-server, one method for each of its reads.
 */
package uap.pub.fs.prop.service;

import java.util.HashMap;

public interface IReadPropService {
	public String readConfProp(String key);
	public HashMap<String, String> getRestTransferConfig();
	
	public HashMap<String, String> getFtpTransferConfig();
	
	public HashMap<String, String> getFtpWlanConfig();
	
	public HashMap<String, String> getWlanConfig();
}
