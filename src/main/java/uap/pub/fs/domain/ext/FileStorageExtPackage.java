/*
 * Builds a serializable copy of an extension's annotated field values, keyed by column, together
 * with the extension's class name and table, for FileStorageMappingVO to rebuild.
 */
package uap.pub.fs.domain.ext;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import uap.pub.fs.exception.FileStorageException;
import uap.pub.fs.util.FileStorageUtil;

/**
 * Wire form of an IFileStorageExt: its class, its table and its column values.
 */
public class FileStorageExtPackage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String extClassName;

	private String tableName;

	/** column -> value, in field order */
	private LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();

	public FileStorageExtPackage(IFileStorageExt ext) {
		this.extClassName = ext.getClass().getName();
		this.tableName = FileStorageUtil.getExtTable(ext);
		try {
			// getDeclaredFields covers only the extension's own class, so annotated fields of a
			// superclass are left out; null values are kept as entries.
			for (Field fld : ext.getClass().getDeclaredFields()) {
				FileStorageExtProp prop = fld.getAnnotation(FileStorageExtProp.class);
				if (prop != null) {
					fld.setAccessible(true);
					values.put(prop.value(), fld.get(ext));
				}
			}
		} catch (IllegalAccessException e) {
			throw new FileStorageException("read extension properties error.", e);
		}
	}

	public String getExtClassName() {
		return extClassName;
	}

	public String getTableName() {
		return tableName;
	}

	/**
	 * Returns the live map, so changes made through it change this package.
	 */
	public Map<String, Object> getValues() {
		return values;
	}
}
