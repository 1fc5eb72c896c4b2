/*
 * Reads and changes module rows through a new BaseDAO on each call, and wraps each DAOException in
 * a FileStorageException that keeps the cause. Each of the three write methods clears
 * ModuleStorageCache only after its database call returns, so a failed write leaves the cache
 * untouched.
 */
package uap.bs.fs.storage.service;

import java.util.Collection;

import nc.bs.dao.BaseDAO;
import nc.bs.dao.DAOException;
import nc.jdbc.framework.SQLParameter;

import uap.pub.fs.domain.basic.ModuleStorageCache;
import uap.pub.fs.domain.basic.ModuleVO;
import uap.pub.fs.exception.FileStorageException;
import uap.pub.fs.module.service.IModuleQueryService;

/**
 * The modules (buckets) with their storage flags, table bap_fs_module; a change clears the
 * module cache.
 */
public class ModuleQueryServiceImpl implements IModuleQueryService {

	@Override
	@SuppressWarnings("unchecked")
	public ModuleVO[] getAllModules() {
		try {
			Collection<ModuleVO> modules = new BaseDAO().retrieveAll(ModuleVO.class);
			// Passing a zero-length array lets toArray size the result from the collection itself.
			return modules.toArray(new ModuleVO[0]);
		} catch (DAOException e) {
			throw new FileStorageException("query modules error.", e);
		}
	}

	@Override
	public ModuleVO addModule(ModuleVO module) {
		try {
			new BaseDAO().insertVO(module);
		} catch (DAOException e) {
			throw new FileStorageException("add module error.", e);
		}
		ModuleStorageCache.clear();
		return module;
	}

	@Override
	public void deleteModule(String pk) {
		try {
			SQLParameter param = new SQLParameter();
			param.addParam(pk);
			// The key is bound as a parameter; a key that matches no row deletes nothing, yet the
			// cache below is still cleared.
			new BaseDAO().executeUpdate("delete from bap_fs_module where pk_module = ?", param);
		} catch (DAOException e) {
			throw new FileStorageException("delete module error.", e);
		}
		ModuleStorageCache.clear();
	}

	@Override
	public ModuleVO updateModule(ModuleVO module) {
		try {
			new BaseDAO().updateVO(module);
		} catch (DAOException e) {
			throw new FileStorageException("update module error.", e);
		}
		ModuleStorageCache.clear();
		return module;
	}
}
