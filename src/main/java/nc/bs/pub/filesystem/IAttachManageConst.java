/*
 * Holds the attachment-management module ID as a public static string.
 */
package nc.bs.pub.filesystem;

/**
 * 附件管理模块常量类
 */
public class IAttachManageConst {
	public static String RIAMoudleID = "uapattachroot";
}
