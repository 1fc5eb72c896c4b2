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
 * of the shipped settings that points the clients at that port. Each test class calls start(),
 * which also puts the settings back to the shipped ones.
 */
public final class TestServer {

	private static Server server;

	private static int port;

	private static Properties settings;

	private TestServer() {
	}

	public static synchronized int start() throws Exception {
		if (server == null) {
			server = new Server(0);
			WebAppContext context = new WebAppContext();
			context.setContextPath("/fs");
			context.setResourceBase("src/main/webapp");
			context.setDescriptor("src/main/webapp/WEB-INF/web.xml");
			context.setParentLoaderPriority(true);
			server.setHandler(context);
			server.start();
			port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		}
		settings = new Properties();
		try (InputStream in = TestServer.class.getClassLoader().getResourceAsStream("ufs-config.properties")) {
			settings.load(in);
		}
		setting("ufs.config.base.port", String.valueOf(port));
		return port;
	}

	/**
	 * Changes one setting of the copy that the clients and the server read.
	 */
	public static synchronized void setting(String key, String value) throws Exception {
		settings.setProperty(key, value);
		File file = File.createTempFile("ufs-config", ".properties");
		file.deleteOnExit();
		try (OutputStream out = new FileOutputStream(file)) {
			settings.store(out, null);
		}
		System.setProperty("ufs.config.file", file.getPath());
	}
}
