/*
 * Returns file storage settings by calling FileStorageConfig on every request. The two WLAN
 * getters read from initNetConfig, and the other getters read from initConfig.
 */
package uap.bs.fs.storage.service;

import java.util.HashMap;

import uap.pub.fs.console.FileStorageConfig;
import uap.pub.fs.prop.service.IReadPropService;

/**
 * A client's way to the file storage settings of the server.
 */
public class ReadPropServiceImpl implements IReadPropService {

	@Override
	public String readConfProp(String key) {
		return FileStorageConfig.initConfig().getString(key);
	}

	@Override
	public HashMap<String, String> getRestTransferConfig() {
		return FileStorageConfig.initConfig().getRestTransferConfig();
	}

	@Override
	public HashMap<String, String> getFtpTransferConfig() {
		return FileStorageConfig.initConfig().getFtpTransferConfig();
	}

	@Override
	public HashMap<String, String> getFtpWlanConfig() {
		// This reuses the FTP getter, but on the network config, so it returns FTP settings from
		// that source instead of the main one.
		return FileStorageConfig.initNetConfig().getFtpTransferConfig();
	}

	@Override
	public HashMap<String, String> getWlanConfig() {
		return FileStorageConfig.initNetConfig().getWlanConfig();
	}
}
