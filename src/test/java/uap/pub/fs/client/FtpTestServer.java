/*
 * Starts one Apache FtpServer per JVM for the FTP client tests, and publishes its root folder and
 * port through static fields. start is synchronized and returns at once once home is set, so
 * several test classes may call it. home is assigned last, after the server runs, so it doubles as
 * the started flag.
 */
package uap.pub.fs.client;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Apache FtpServer for the FTP store tests, on a free port: user ufs/ufs, home a temp directory,
 * plain FTP and explicit TLS (AUTH TLS) with a key store made by keytool.
 */
final class FtpTestServer {

	/**
	 * The folder that the ufs user sees as the FTP root. It stays null until start succeeds.
	 */
	static File home;

	/**
	 * The port the server actually listens on.
	 */
	static int port;

	private FtpTestServer() {
	}

	static synchronized void start() throws Exception {
		if (home != null) {
			return;
		}
		File dir = Files.createTempDirectory("ftp").toFile();
		File keyStore = new File(dir, "ftp.p12");
		// keytool from the running JDK makes a self-signed RSA key pair for CN=localhost in a
		// PKCS12 store. The store and key passwords match the one the SSL factory uses below.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "ftp",
				"-keyalg", "RSA", "-dname", "CN=localhost", "-storetype", "PKCS12", "-keystore", keyStore.getPath(),
				"-storepass", "secret", "-keypass", "secret").inheritIO().start();
		// A non-zero exit stops start before home is set, so a later call tries again from the
		// start.
		if (keytool.waitFor() != 0) {
			throw new IllegalStateException("keytool failed");
		}
		SslConfigurationFactory ssl = new SslConfigurationFactory();
		ssl.setKeystoreFile(keyStore);
		ssl.setKeystoreType("PKCS12");
		ssl.setKeystorePassword("secret");
		ListenerFactory listener = new ListenerFactory();
		listener.setPort(0);
		// No implicit SSL is set, so a connection stays plain until the client sends AUTH TLS.
		// That lets one port serve both the plain and the FTPS case.
		listener.setSslConfiguration(ssl.createSslConfiguration());
		FtpServerFactory factory = new FtpServerFactory();
		factory.addListener("default", listener.createListener());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName("ufs");
		user.setPassword("ufs");
		user.setHomeDirectory(new File(dir, "home").getPath());
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		// Creates the home folder up front, and FtpTransferTest.stored reads files from it
		// directly.
		new File(user.getHomeDirectory()).mkdirs();
		users.save(user);
		factory.setUserManager(users);
		FtpServer server = factory.createServer();
		server.start();
		// The listener asked for port 0, so the real port is only known after the server starts.
		port = factory.getListener("default").getPort();
		home = new File(user.getHomeDirectory());
	}
}
