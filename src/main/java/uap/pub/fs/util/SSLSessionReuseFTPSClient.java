package uap.pub.fs.util;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocket;

import org.apache.commons.net.ftp.FTPSClient;

/**
 * FTPS client whose data connections reuse the TLS session of the control connection, as servers
 * that require session reuse (vsftpd require_ssl_reuse, FileZilla, ProFTPD) expect. The JDK keys its
 * client session cache by host and port and has no API to resume a given session, so before each
 * data handshake the session cached for the control connection is entered under the data
 * connection's host and port too. That reaches into the JDK's TLS classes and needs
 * --add-opens java.base/sun.security.ssl=ALL-UNNAMED --add-opens java.base/sun.security.util=ALL-UNNAMED;
 * without them the data connection makes a full handshake of its own.
 */
public class SSLSessionReuseFTPSClient extends FTPSClient {

	public SSLSessionReuseFTPSClient() {
		super();
	}

	@Override
	protected void _prepareDataSocket_(Socket socket) throws IOException {
		if (!(_socket_ instanceof SSLSocket) || !(socket instanceof SSLSocket)) {
			return;
		}
		SSLSession control = ((SSLSocket) _socket_).getSession();
		SSLSessionContext context = control.getSessionContext();
		try {
			Method get = context.getClass().getDeclaredMethod("get", String.class, int.class);
			Method getKey = context.getClass().getDeclaredMethod("getKey", String.class, int.class);
			Field cacheField = context.getClass().getDeclaredField("sessionHostPortCache");
			Field peerHost = socket.getClass().getDeclaredField("peerHost");
			get.setAccessible(true);
			getKey.setAccessible(true);
			cacheField.setAccessible(true);
			peerHost.setAccessible(true);
			// with TLS 1.3 the cached session is the one made from the server's ticket
			Object session = get.invoke(context, control.getPeerHost(), control.getPeerPort());
			if (session == null) {
				return;
			}
			Object cache = cacheField.get(context);
			Method put = cache.getClass().getMethod("put", Object.class, Object.class);
			put.setAccessible(true);
			put.invoke(cache, getKey.invoke(null, peerHost.get(socket), socket.getPort()), session);
		} catch (ReflectiveOperationException | RuntimeException e) {
			FsLogger.error("the FTPS data connection can not reuse the TLS session: " + e);
		}
	}
}
