package uap.pub.fs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The file server as tests run it: the real web.xml in embedded Jetty on a free port, with a copy
 * of the shipped settings that points the clients at that port.
 */
public final class TestServer {

	private static Server server;

	private static File configFile;

	private TestServer() {
	}

	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		server = new Server(0);
		WebAppContext context = new WebAppContext();
		context.setContextPath("/fs");
		context.setResourceBase("src/main/webapp");
		context.setDescriptor("src/main/webapp/WEB-INF/web.xml");
		context.setParentLoaderPriority(true);
		server.setHandler(context);
		server.start();
		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		configFile = File.createTempFile("ufs-config", ".properties");
		configFile.deleteOnExit();
		setting("ufs.config.base.port", String.valueOf(port));
	}

	/**
	 * Changes one setting of the copy the clients and the server read.
	 */
	public static synchronized void setting(String key, String value) throws Exception {
		Properties props = new Properties();
		if (configFile.length() == 0) {
			try (InputStream in = TestServer.class.getClassLoader().getResourceAsStream("ufs-config.properties")) {
				props.load(in);
			}
		} else {
			try (InputStream in = new java.io.FileInputStream(configFile)) {
				props.load(in);
			}
		}
		props.setProperty(key, value);
		File next = File.createTempFile("ufs-config", ".properties");
		next.deleteOnExit();
		try (OutputStream out = new FileOutputStream(next)) {
			props.store(out, null);
		}
		configFile = next;
		System.setProperty("ufs.config.file", configFile.getPath());
	}
}
