/*
 * Gives one access point for file-storage configuration on either tier. Each read checks whether
 * the code runs inside the server. If it does, it reads FileStorageConfig directly; otherwise it
 * asks the IReadPropService obtained from FsServiceUtil. The instance holds no state.
 */
package uap.pub.fs.prop.service;

import java.util.HashMap;

import nc.bs.framework.common.RuntimeEnv;

import uap.pub.fs.console.FileStorageConfig;
import uap.pub.fs.util.FsServiceUtil;

/**
 * 读取配置文件属性
 */
public class FsPropertyReader {

	private static FsPropertyReader instance = null;

	private FsPropertyReader() {
	}

	/**
	 * synchronized on the class, so the lazy creation runs at most once.
	 */
	public static synchronized FsPropertyReader getInstance() {
		if (instance == null) {
			instance = new FsPropertyReader();
		}
		return instance;
	}

	/**
	 * 读取配置项，服务端直接读取，客户端通过服务读取
	 */
	public String readConf(String key) {
		if(RuntimeEnv.getInstance().isRunningInServer()) {
			return FileStorageConfig.initConfig().getString(key);
		}
		IReadPropService propService = FsServiceUtil.getReadPropService();
		return propService.readConfProp(key);
	}
	public HashMap<String, String> getRestTransferConfig() {
		if (RuntimeEnv.getInstance().isRunningInServer()) {
			return FileStorageConfig.initConfig().getRestTransferConfig();
		}
		IReadPropService propService = FsServiceUtil.getReadPropService();
		return propService.getRestTransferConfig();
	}
	
	/**
	 * Unlike getFtpTransferConfig, the server side here reads from initNetConfig, though through a
	 * method of the same name.
	 */
	public HashMap<String, String> getFtpWlanConfig() {
		if (RuntimeEnv.getInstance().isRunningInServer()) {
			return FileStorageConfig.initNetConfig().getFtpTransferConfig();
		}
		IReadPropService propService = FsServiceUtil.getReadPropService();
		return propService.getFtpWlanConfig();
	}
	
	public HashMap<String, String> getFtpTransferConfig() {
		if (RuntimeEnv.getInstance().isRunningInServer()) {
			return FileStorageConfig.initConfig().getFtpTransferConfig();
		}
		IReadPropService propService = FsServiceUtil.getReadPropService();
		return propService.getFtpTransferConfig();
	}

	public HashMap<String, String> getWlanConfig() {
		if (RuntimeEnv.getInstance().isRunningInServer()) {
			return FileStorageConfig.initNetConfig().getWlanConfig();
		}
		IReadPropService propService = FsServiceUtil.getReadPropService();
		return propService.getWlanConfig();
	}
	
	
}
