/*
 * Checks that the date and module storage policies, looked up by name through FileStorageUtil,
 * build disk and FTP store paths of the expected shape. It also checks that FsPropertyReader
 * returns the same storage settings as FileStorageConfig whether the process is flagged as server
 * or client. Paths are compared as regexes: fixed prefixes are quoted, while the numeric prefix
 * and the generated folders are matched by pattern, since the test does not fix their values.
 */
package uap.pub.fs.storage.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.regex.Pattern;

import nc.bs.framework.common.InvocationInfoProxy;
import nc.vo.pub.lang.UFDateTime;

import org.junit.Test;

import uap.ae.pub.util.MD5Utils;
import uap.pub.fs.console.FileStorageConfig;
import uap.pub.fs.prop.service.FsPropertyReader;
import uap.pub.fs.util.FileStorageUtil;

/**
 * Store paths of both policies, and the settings as the server and a client read them.
 */
public class StoragePolicyTest {

	@Test
	public void diskAndFtpPathsByDateAndByModule() {
		String root = FileStorageConfig.initConfig().getString("ufs.config.disk.directory").replace('\\', '/')
				.replaceAll("/$", "") + "/" + InvocationInfoProxy.getInstance().getUserDataSource() + "/";
		UFDateTime now = new UFDateTime();
		String day = now.getYear() + "/" + now.getMonth() + "/" + now.getDay() + "/";

		IFileStoragePolicy byDate = FileStorageUtil.getStoragePolicy("bydate");
		assertTrue(byDate instanceof FileStorageByDate);
		// With zipping on, every extension is dropped: "a.b.txt" is hashed as "a" and the stored
		// name ends in .zip.
		matches(Pattern.quote(root + day + "m/") + "\\d+_" + MD5Utils.encrypt("a") + "\\.zip",
				byDate.getDiskStorePath("m", "a.b.txt", true));
		// A null module is expected under "default", FTP paths have no disk root, and brackets
		// become parentheses before hashing, so "x[1].b.txt" hashes "x(1).b" and keeps ".txt".
		matches(Pattern.quote("/" + day + "default/") + "\\d+_" + MD5Utils.encrypt("x(1).b") + "\\.txt",
				byDate.getFtpStorePath(null, "x[1].b.txt"));

		// unset and unknown policies fall back to the module policy
		IFileStoragePolicy byModule = FileStorageUtil.getStoragePolicy(null);
		assertTrue(byModule instanceof FileStorageByModule);
		assertTrue(FileStorageUtil.getStoragePolicy("other") instanceof FileStorageByModule);
		// Module paths have no date folder but two generated folders ending _0 and _1, and
		// unzipped names keep only the last extension.
		matches(Pattern.quote(root + "m/") + "\\w{3}_0/\\w{3}_1/\\d+_" + MD5Utils.encrypt("a.b") + "\\.txt",
				byModule.getDiskStorePath("m", "a.b.txt", false));
		// A name without a dot is hashed whole and gets no extension.
		matches("/m/\\w{3}_0/\\w{3}_1/\\d+_" + MD5Utils.encrypt("noext"), byModule.getFtpStorePath("m", "noext"));
	}

	@Test
	public void settingsOnServerAndOnClient() {
		String old = System.getProperty("nc.runningInServer");
		FsPropertyReader reader = FsPropertyReader.getInstance();
		try {
			// Both values are run so that the settings are read through the server branch and the
			// client branch.
			for (String inServer : new String[] { "true", "false" }) {
				System.setProperty("nc.runningInServer", inServer);
				FileStorageConfig conf = FileStorageConfig.initConfig();
				FileStorageConfig net = FileStorageConfig.initNetConfig();
				assertNotNull(reader.readConf("ufs.config.base.storetype"));
				assertEquals(conf.getString("ufs.config.base.storetype"), reader.readConf("ufs.config.base.storetype"));
				assertEquals(conf.getRestTransferConfig(), reader.getRestTransferConfig());
				assertEquals(conf.getFtpTransferConfig(), reader.getFtpTransferConfig());
				assertEquals(net.getFtpTransferConfig(), reader.getFtpWlanConfig());
				assertEquals(net.getWlanConfig(), reader.getWlanConfig());
			}
		} finally {
			// Restores the flag as it was, clearing it when it was unset, so later tests see the
			// same JVM state.
			if (old == null) {
				System.clearProperty("nc.runningInServer");
			} else {
				System.setProperty("nc.runningInServer", old);
			}
		}
	}

	private static void matches(String regex, String path) {
		// The path is the failure message, so a mismatch shows what was actually built.
		assertTrue(path, path.matches(regex));
	}
}
