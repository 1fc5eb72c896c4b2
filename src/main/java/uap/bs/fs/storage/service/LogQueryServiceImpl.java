package uap.bs.fs.storage.service;

import nc.bs.dao.BaseDAO;
import nc.bs.dao.DAOException;

import uap.pub.fs.domain.basic.RequestInfo;
import uap.pub.fs.exception.FileStorageException;
import uap.pub.fs.log.service.ILogQueryService;

/**
 * The visit log of the file server: a row of bap_fs_visitlog a request.
 */
public class LogQueryServiceImpl implements ILogQueryService {

	@Override
	public void addLog(RequestInfo info) {
		try {
			new BaseDAO().insertVO(info);
		} catch (DAOException e) {
			throw new FileStorageException("write visit log error.", e);
		}
	}
}
