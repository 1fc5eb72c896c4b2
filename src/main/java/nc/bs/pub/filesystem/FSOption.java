package nc.bs.pub.filesystem;

/**
 * 文件选项
 *
 */
public enum FSOption
{
	WHEN_DEST_EXIST_OVERWRITE,//目标文件存在时覆盖
	WHEN_DEST_EXIST_IGNORE,//目标文件存在时忽略
	WHEN_DEST_EXIST_STOP,//目标文件存在时停止并返回
	WHEN_DEST_EXIST_RENAME,//目标文件存在时使用另一个名称复制文件
}
