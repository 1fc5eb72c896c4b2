package uap.pub.fs.domain.ext;

import java.io.Serializable;

/**
 * Extension properties stored beside a file header. An implementation names its table with
 * FileStorageExtName and its columns with FileStorageExtProp on its fields.
 */
public interface IFileStorageExt extends Serializable {
}
