package uap.pub.fs.log.service;

import uap.pub.fs.domain.basic.RequestInfo;

/**
 * The visit log of the file server.
 */
public interface ILogQueryService {

	void addLog(RequestInfo info);
}
