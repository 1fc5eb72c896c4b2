package uap.pub.fs.imex.service;

import java.io.Serializable;

/**
 * Extension rows carried with a file's metadata on import and export.
 */
public class ImExStoreExt implements Serializable {

	private static final long serialVersionUID = 1L;
}
