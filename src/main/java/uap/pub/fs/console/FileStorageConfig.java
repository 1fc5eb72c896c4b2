/*
 * Reads the file storage settings from a properties file and wraps them for lookup by key or by
 * fixed groups of keys. The file comes from the path in a system property when one is set, or else
 * from a classpath resource. The synchronized load keeps two static maps keyed by location: a
 * reloading builder made on first use, and the first wrapper read. initConfig and initNetConfig
 * return that cached wrapper, while initConfigByChanged asks the builder to check the file and
 * returns a fresh wrapper on each call.
 */
package uap.pub.fs.console;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.builder.ReloadingFileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.fluent.Parameters;
import org.apache.commons.configuration2.ex.ConfigurationException;

import uap.pub.fs.exception.FileStorageException;

/**
 * The settings of the file storage (ufs.config.*): ufs-config.properties for the server's own
 * addresses, ufs-net-config.properties for the WLAN (outer net) ones. A system property
 * (ufs.config.file, ufs.config.netfile) may name another file.
 */
public class FileStorageConfig {

	/**
	 * Classpath resource used when ufs.config.file is unset; it is then also the cache key.
	 */
	private static final String CONFIG_FILE = "ufs-config.properties";

	private static final String NET_CONFIG_FILE = "ufs-net-config.properties";

	/**
	 * Keys copied by getRestTransferConfig; FTP_KEYS and WLAN_KEYS below play the same part for
	 * their own getters.
	 */
	private static final String[] REST_KEYS = { "ufs.config.base.host", "ufs.config.base.port",
			"ufs.config.access.https", "ufs.config.base.url", "ufs.config.pre.officeenable" };

	private static final String[] FTP_KEYS = { "ufs.config.ftp.address", "ufs.config.ftp.port",
			"ufs.config.ftp.username", "ufs.config.ftp.password", "ufs.config.ftp.transmode" };

	private static final String[] WLAN_KEYS = { "ufs.config.wlan.config", "ufs.config.wlan.ip",
			"ufs.config.wlan.port", "ufs.config.intranet.mask", "ufs.config.intranet.case", "ufs.config.base.ping" };

	/** one builder per file; initConfigByChanged asks it to reload */
	private static final Map<String, ReloadingFileBasedConfigurationBuilder<PropertiesConfiguration>> builders = new HashMap<>();

	/** the settings as read first, per file */
	private static final Map<String, FileStorageConfig> loaded = new HashMap<>();

	/**
	 * The configuration the builder handed out when this wrapper was made; later reloads give new
	 * wrappers rather than changing this one.
	 */
	private final Configuration config;

	private FileStorageConfig(Configuration config) {
		this.config = config;
	}

	public static FileStorageConfig initConfig() {
		return load(System.getProperty("ufs.config.file"), CONFIG_FILE, false);
	}

	public static FileStorageConfig initNetConfig() {
		return load(System.getProperty("ufs.config.netfile"), NET_CONFIG_FILE, false);
	}

	/**
	 * The settings as they are in the file now: a changed file is read again.
	 */
	public static FileStorageConfig initConfigByChanged() {
		return load(System.getProperty("ufs.config.file"), CONFIG_FILE, true);
	}

	private static synchronized FileStorageConfig load(String path, String resource, boolean reload) {
		// A set path wins over the resource name, so the same file reached both ways gets two
		// builders and two cache entries.
		String location = path != null ? path : resource;
		try {
			ReloadingFileBasedConfigurationBuilder<PropertiesConfiguration> builder = builders.get(location);
			if (builder == null) {
				Parameters params = new Parameters();
				builder = new ReloadingFileBasedConfigurationBuilder<>(PropertiesConfiguration.class);
				if (path != null) {
					// A refresh delay of zero lets each checkForReloading call look at the file
					// instead of waiting out an interval.
					builder.configure(params.properties().setFile(new File(path)).setEncoding("UTF-8")
							.setReloadingRefreshDelay(0L));
				} else {
					URL url = FileStorageConfig.class.getClassLoader().getResource(resource);
					// Nothing has been cached before this throw, so a later call looks the
					// resource up again.
					if (url == null) {
						throw new FileStorageException("file storage settings not found: " + resource);
					}
					builder.configure(params.properties().setURL(url).setEncoding("UTF-8").setReloadingRefreshDelay(0L));
				}
				builders.put(location, builder);
			}
			FileStorageConfig result = loaded.get(location);
			if (result == null || reload) {
				if (reload) {
					// When the file has changed, this resets the builder, so getConfiguration
					// below builds a new configuration; otherwise it returns the one it already
					// has.
					builder.getReloadingController().checkForReloading(null);
				}
				result = new FileStorageConfig(builder.getConfiguration());
				// A reload fills the cache only when the cache is empty. So after initConfig, an
				// edit to the file and initConfigByChanged, initConfig still returns the first
				// values.
				if (!reload || !loaded.containsKey(location)) {
					loaded.put(location, result);
				}
			}
			return result;
		} catch (ConfigurationException e) {
			throw new FileStorageException("read file storage settings error: " + location, e);
		}
	}

	/**
	 * The value of a key, or null when it is not set.
	 */
	public String getString(String key) {
		return config.getString(key);
	}

	public HashMap<String, String> getRestTransferConfig() {
		return toMap(REST_KEYS);
	}

	public HashMap<String, String> getFtpTransferConfig() {
		return toMap(FTP_KEYS);
	}

	public HashMap<String, String> getWlanConfig() {
		return toMap(WLAN_KEYS);
	}

	/**
	 * Each key of the group becomes an entry, holding null when the key is unset, so the REST and
	 * FTP maps always have five entries and the WLAN map six.
	 */
	private HashMap<String, String> toMap(String[] keys) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (String key : keys) {
			map.put(key, config.getString(key));
		}
		return map;
	}
}
