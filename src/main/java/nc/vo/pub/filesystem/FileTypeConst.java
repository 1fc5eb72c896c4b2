/*
 * Derives two classifications: a storage-type string from an isdoc flag, and IMAGE or OTHER from a
 * file name's extension checked against imagetypeset.
 */
package nc.vo.pub.filesystem;

import java.util.HashSet;

public class FileTypeConst
{
	public static String IMAGE = "image";// 图片文件
	public static String URL = "url";// URL路径文件VO
	public static String ISDOC = "doccenter";// 文档管理文件
	public static String OTHER = "other";// 其他类型文件
	
	public static String STORE_TYPE_1 = "v63storetype";//接口扩展类型1
	public static String STORE_TYPE_2 = "v65filesystem";//接口扩展类型2
	public static String STORE_TYPE_3 = "v65cloudfile";//接口扩展类型3
	
	public static String getAttachMentStoreType(String isdoc){
		String storetype = null;
		// null, "y" or "n" in any case give STORE_TYPE_1, and "z" gives STORE_TYPE_2. Any other
		// value, such as "o", gives STORE_TYPE_3.
		if(null == isdoc || isdoc.equalsIgnoreCase("y") || isdoc.equalsIgnoreCase("n")){
			storetype = STORE_TYPE_1;
		}
		else if(isdoc.equalsIgnoreCase("z")){
			storetype = STORE_TYPE_2;
		}
		else{
			storetype = STORE_TYPE_3;
		}
		return storetype;
	}
	
	public static HashSet<String> imagetypeset = new HashSet<String>();
	static{
		imagetypeset.add(".jpg");
		imagetypeset.add(".gif");
		imagetypeset.add(".png");
		imagetypeset.add(".bmp");
		imagetypeset.add(".heic");
		imagetypeset.add(".jpeg");
	}
	
	public static String getFileTypeByFileName(String filename){
		// The extension includes the dot and is compared ignoring case, so "a.b.JPG" is IMAGE and
		// "jpg" without a dot is OTHER. A null name throws NullPointerException.
		if(filename.lastIndexOf('.') != -1){
			String exname = filename.substring(filename.lastIndexOf('.'));
			for(String img: imagetypeset){
				if(exname.equalsIgnoreCase(img)){
					return IMAGE;
				}
			}
		}
		return OTHER;
	}
}
