/*
 * Modes for writing to a path that already exists; each mode has a fixed numeric id used for
 * lookup.
 */
package uap.pub.dc.file.core;

/**
 * 文件已存在时候的处理模式
 */
public enum FileExistOperMode {
	
	/**覆盖写*/
	FILE_EXIST_OVERWIRT(0),
	/**追加写*/
	FILE_EXIST_APPEND(1),
	/**不执行任何操作*/
	FILE_EXIST_DO_NOTHING(2);
	
	private int id = -1;
	
	private FileExistOperMode(int id) {
		this.id = id;
	}
	
	public int getID(){
		return this.id;
	}
	
	/**
	 * Any id other than 0, 1 or 2, such as -1 or 7, falls back to FILE_EXIST_OVERWIRT.
	 */
	public static FileExistOperMode getOperModeByID(int id) {
		FileExistOperMode operMode = null;
		switch(id) {
			case 0:
				operMode = FILE_EXIST_OVERWIRT;
				break;
			case 1:
				operMode = FILE_EXIST_APPEND;
				break;
			case 2:
				operMode = FILE_EXIST_DO_NOTHING;
				break;
			default:
				operMode = FILE_EXIST_OVERWIRT;
		}
		return operMode;
	}
}
