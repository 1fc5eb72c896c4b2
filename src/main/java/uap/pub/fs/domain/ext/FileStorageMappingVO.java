/*
 * Rebuilds an extension from its package. It loads the named class, calls the no-argument
 * constructor and sets each annotated field whose column is in the map.
 */
package uap.pub.fs.domain.ext;

import java.lang.reflect.Field;
import java.util.Map;

import uap.pub.fs.exception.FileStorageException;

/**
 * Turns the wire form of extension properties back into the IFileStorageExt it was made from.
 */
public class FileStorageMappingVO {

	public IFileStorageExt transform2Ext(FileStorageExtPackage extPackage) {
		try {
			Class<?> clz = Class.forName(extPackage.getExtClassName());
			IFileStorageExt ext = (IFileStorageExt) clz.getDeclaredConstructor().newInstance();
			Map<String, Object> values = extPackage.getValues();
			for (Field fld : clz.getDeclaredFields()) {
				FileStorageExtProp prop = fld.getAnnotation(FileStorageExtProp.class);
				// Columns absent from the map leave the field at its constructor value. Any
				// failure, such as a missing class or a value of the wrong type, becomes a
				// FileStorageException.
				if (prop != null && values.containsKey(prop.value())) {
					fld.setAccessible(true);
					fld.set(ext, values.get(prop.value()));
				}
			}
			return ext;
		} catch (Exception e) {
			throw new FileStorageException("transform extension properties error.", e);
		}
	}
}
