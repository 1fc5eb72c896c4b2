/*
 * Builds the base URLs for the file service's REST endpoints and opens FTP or FTPS connections to
 * the configured file server. getConnURI and getPreUrl both go through getBaseUrl, which picks a
 * cloud-native discovered address, a fixed internal host, or an external (wlan) host depending on
 * configuration, runtime location and the client's network. The URL builders append "fs/service",
 * an encoded bucket, an endpoint name, a path, a "dsname" parameter with the user's data source,
 * and extra parameters, then pass the result through FileUrlDecry. connectFTP and connectFTPs
 * choose between the intranet and wlan FTP settings by the same segment tests. The class holds no
 * state and takes its settings from FsPropertyReader on each call.
 */
package uap.pub.fs.client;

import com.yonyou.cloud.middleware.iris.discovery.IInstanceService;
import com.yonyou.cloud.mw.MwLocator;
import com.yonyou.cloud.ncc.NCCEnv;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;

import nc.bs.framework.common.InvocationInfoProxy;
import nc.bs.framework.common.RuntimeEnv;
import nc.vo.ml.NCLangRes4VoTransl;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

import sun.net.ftp.FtpClient;
import sun.net.ftp.FtpProtocolException;

import uap.pub.fs.domain.basic.IFileStorageConst;
import uap.pub.fs.exception.FileStorageException;
import uap.pub.fs.prop.service.FsPropertyReader;
import uap.pub.fs.util.FileSizeListener;
import uap.pub.fs.util.FileUrlDecry;
import uap.pub.fs.util.FsLogger;
import uap.pub.fs.util.IpV4Util;
import uap.pub.fs.util.SSLSessionReuseFTPSClient;

/**
 * UFS通讯URL拼接
 */
public class UfsHostURI implements IFileStorageConst {

	/**
	 * Base address for transfer calls; with isPre false a server-side caller always gets the
	 * internal host, whatever its network.
	 */
	protected static String getConnURI(String clientIP) {
		return getBaseUrl(clientIP, false);
	}

	/**
	 * Base address for preview URLs, which may be the external address when the client is outside
	 * the intranet.
	 */
	protected static String getPreUrl(String clientIP) {
		return getBaseUrl(clientIP, true);
	}

    protected static String getBaseUrl(String clientIP,boolean isPre){
        FsLogger.error("@oraginal clientIP : clientIP=" + clientIP);
        HashMap<String, String> confMap = FsPropertyReader.getInstance().getRestTransferConfig();

        String ufsHost = confMap.get("ufs.config.base.host");
        String ufsPort = confMap.get("ufs.config.base.port");
        String httpsConn = confMap.get("ufs.config.access.https");

        String protocal = "http";
        // Boolean.valueOf yields false for null or any text other than "true" (ignoring case), so
        // a missing https key means plain http.
        if (Boolean.valueOf(httpsConn)) {
            protocal = "https";
        }

        //云原生的情况下，不做网络适配, 使用mwnative的地址
        if(NCCEnv.isCloudNative()){
            // The discovered-instance address always uses plain http, even when https is
            // configured; only the preview branch honours the protocol setting.
            String connNativeURI = "http://";
            if(isPre){
                //预览URL
                String urlCalrabex = confMap.get("ufs.config.base.url");
                // ufs.config.base.url is used as the whole authority, so any port has to be part
                // of that value; no port key is appended here.
                if (StringUtils.isEmpty(urlCalrabex)) {
                    FsLogger.error("@2 isMerged 未配置预览ip");
                    throw new FileStorageException("未配置文件服务器预览地址");
                }else {
                    return protocal + "://" + urlCalrabex + "/";
                }
            }else {
                // Resolves the registered "uap-fs" service through the middleware's instance
                // service and keeps only its host:port authority.
                IInstanceService instanceService = MwLocator.lookup(IInstanceService.class);
                URI serviceURI = URI.create("http://"+"uap-fs");
                URI uriResult = instanceService.reConstructRemoteServiceURI(serviceURI);
                String urlPort = uriResult.getAuthority();

                connNativeURI+= urlPort + "/";
                // The emptiness check runs after the concatenation, but only the returned string
                // depends on it; a null or empty authority throws instead of returning.
                if (!StringUtils.isEmpty(urlPort))
                    return connNativeURI;
                else
                    throw new FileStorageException("文件服务器注册失败,请检查注册中心");
            }
        }else{

            // Settings that decide between the internal address (ufs.config.base.*) and the
            // external one (ufs.config.wlan.*).
            HashMap<String, String> wlanConfMap = FsPropertyReader.getInstance().getWlanConfig();
            String isWlanConfig = wlanConfMap.get("ufs.config.wlan.config");
            String wlanIP = wlanConfMap.get("ufs.config.wlan.ip");
            String wlanPort = wlanConfMap.get("ufs.config.wlan.port");
            String intranetMask = wlanConfMap.get("ufs.config.intranet.mask");
            String intranetCase= wlanConfMap.get("ufs.config.intranet.case");
            String pingTest = wlanConfMap.get("ufs.config.base.ping");

            if(StringUtils.isEmpty(intranetMask)){
                // Without a configured mask the segment test uses a /24 mask.
                intranetMask = "255.255.255.0";
            }

            // With the wlan split switched off, the client IP is never consulted and the internal
            // host and port are required.
            if (!Boolean.valueOf(isWlanConfig)) {
                if (StringUtils.isEmpty(ufsHost)
                        || StringUtils.isEmpty(ufsPort)) {
                    throw new FileStorageException(NCLangRes4VoTransl
                            .getNCLangRes().getStrByID("0302001_0",
                                    "00302001-1004"));
                }

                String connURI = protocal + "://" + ufsHost + ":" + ufsPort + "/";
                return connURI;
            } else {
                FsLogger.error("ufs test: ");
                //若客户端ip为空，取当前调用的客户端主机ip
                if (StringUtils.isEmpty(clientIP)) {
                    FsLogger.error("@1 clientIP=" + clientIP);
                    RuntimeEnv runEnv = RuntimeEnv.getInstance();
                    FsLogger.error("@UFS isDevelopMode=" + runEnv.isDevelopMode());
                    FsLogger.error("@UFS isRunningInBrowser=" + runEnv.isRunningInBrowser());
                    FsLogger.error("@UFS isRunningInServer=" + runEnv.isRunningInServer());
                    FsLogger.error("@UFS isThreadRunningInServer=" + runEnv.isThreadRunningInServer());
                    FsLogger.error("@UFS isRunningInWeblogic=" + RuntimeEnv.isRunningInWeblogic());
                    FsLogger.error("@UFS isRunningInWebSphere=" + RuntimeEnv.isRunningInWebSphere());

                    clientIP = InvocationInfoProxy.getInstance().getClientHost();
                    FsLogger.error("@3 running in client: clientIP=" + clientIP);
                }
                // Both tests feed the same decision: either one selects the internal address.
                boolean isSameNet = IpV4Util.checkSameSegment(clientIP, ufsHost, intranetMask);
                //指定环境是否走外网配置
                boolean isSpecialNet = IpV4Util.isSpecialNet(clientIP, intranetCase);
                String connURI = null;
                // Inside the server, only preview URLs are split by network, because the browser
                // rather than the server fetches them.
                if (RuntimeEnv.getInstance().isRunningInServer()) {
                    if (isPre) {
                        if (isSpecialNet || isSameNet) {
                            if (StringUtils.isEmpty(ufsHost)
                                    || StringUtils.isEmpty(ufsPort)) {
                                FsLogger.error("ip address and port are not configurated!");
                                throw new FileStorageException(NCLangRes4VoTransl
                                        .getNCLangRes().getStrByID("0302001_0",
                                                "00302001-1005"));
                            }
                            // The client shares the server's segment or matches a listed special
                            // net, so the internal host is reachable from it.
                            connURI = protocal + "://" + ufsHost + ":" + ufsPort + "/";
                        } else {
                            if (StringUtils.isEmpty(wlanIP)
                                    || StringUtils.isEmpty(wlanPort)) {
                                FsLogger.error("wlan ip address and port are not configurated!");
                                throw new FileStorageException(NCLangRes4VoTransl
                                        .getNCLangRes().getStrByID("0302001_0",
                                                "00302001-1004"));
                            }
                            // The client is on another network, so it is sent to the external
                            // address, which must be configured or the call fails.
                            connURI = protocal + "://" + wlanIP + ":" + wlanPort + "/";
                        }
                    } else {
                        // Server-side transfer calls reach the file server directly, so they
                        // always use the internal host and port.
                        connURI = protocal + "://" + ufsHost + ":" + ufsPort + "/";

                    }

                } else {
                    // Outside the server, a successful HTTP probe also selects the intranet
                    // address, even when the client is on another segment and not a special net.
                    // The probe runs only when ufs.config.base.ping is "true", and each call can
                    // wait up to the probe's connect and read timeouts.
                    boolean enablePing = false;
                    if(Boolean.valueOf(pingTest)){
                        // The probe targets the console page on the internal host, so a reachable
                        // internal address wins over the external one.
                        String url = protocal + "://" + ufsHost + ":" + ufsPort+"/fs/console.html";
                        enablePing = pingTest(url);
                    }
                    if (isSpecialNet || isSameNet || enablePing) {
                        if (StringUtils.isEmpty(ufsHost)
                                || StringUtils.isEmpty(ufsPort)) {
                            FsLogger.error("ip address and port are not configurated!");
                            throw new FileStorageException(NCLangRes4VoTransl
                                    .getNCLangRes().getStrByID("0302001_0",
                                            "00302001-1005"));
                        }
                        // Intranet choice outside the server: same segment, special net, or a
                        // successful probe.
                        connURI = protocal + "://" + ufsHost + ":" + ufsPort + "/";
                    } else {
                        if (StringUtils.isEmpty(wlanIP)
                                || StringUtils.isEmpty(wlanPort)) {
                            FsLogger.error("wlan ip address and port are not configurated!");
                            throw new FileStorageException(NCLangRes4VoTransl
                                    .getNCLangRes().getStrByID("0302001_0",
                                            "00302001-1004"));
                        }
                        // Fallback for clients on other networks; both wlan ip and port are
                        // required.
                        connURI = protocal + "://" + wlanIP + ":" + wlanPort + "/";
                    }
                }
                return connURI;
            }
        }
    }

	/**
	 * Resolves the host and asks the platform whether it answers within timeOut milliseconds; an
	 * unknown host or an I/O error both yield false. timeOut is unboxed, so it must not be null.
	 */
	public static boolean isHostReachable(String host, Integer timeOut) {
		try {
			return InetAddress.getByName(host).isReachable(timeOut);
		} catch (UnknownHostException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Any status below 400 counts as reachable. Any exception, including a malformed url or the
	 * 800 ms connect or read timeout, counts as unreachable.
	 */
	private static boolean pingTest(String url) {
		// Status starts at 404 so that, should it ever be read before a response arrives, it
		// already means unreachable.
		HttpURLConnection oc = null;
		int status = 404;
		try {
			URL urlObj = new URL(url);
			oc = (HttpURLConnection) urlObj.openConnection();
			oc.setUseCaches(false);
			oc.setConnectTimeout(800);
			oc.setReadTimeout(800);
			// getResponseCode performs the actual connect and request, so both 800 ms timeouts
			// apply here.
			status = oc.getResponseCode();
			if(status >= 400){
				return false;
			}else{
				return true;
			}
		} catch (Exception e) {
			return false;
		} finally {
			// The connection is released on every path, including early returns and exceptions.
			if (oc != null) {
				oc.disconnect();
			}
		}
	}

	/**
	 * 获取ufs上服务接口URL
	 * 
	 * @param bucket
	 * @param clientIP
	 * @return
	 */
    protected static String getServiceURL(String bucket,String clientIP) {
        String url = new StringBuilder().append(getConnURI(clientIP))
                .append("fs/service")
                .append("/")
                .append(encodeBucket(bucket))
                .append("/")
                .append("ufiles")
                .append("?dsname=")
                .append(InvocationInfoProxy.getInstance().getUserDataSource())
                .toString();
		// Every builder ends by passing the finished URL through FileUrlDecry, so parameters are
		// handled only after the whole string is assembled.
		return decryptUrlParam(url);
	}

	/**
	 * 获取单服务url
	 * 
	 * @param bucket
	 * @return
	 */
	protected static String getRestfulURI(String bucket) {
		// No path and no extra parameters, with the default client resolution of getConnURI(null).
		return getRestfulURI(bucket, null, null);
	}

	/**
	 * 获取拼接路径url
	 * 
	 * @param path
	 * @return
	 */
	protected static String getRestfulURI(String bucket, String path,
			String param) {
		// Targets the "files" endpoint, unlike getServiceURL and getPreURI, which use "ufiles".
		StringBuffer url = new StringBuffer(new StringBuilder()
				.append(getConnURI(null)).append("fs/service").append("/")
				.append(encodeBucket(bucket)).append("/").append("files").toString());
		String params = "";
		if (path != null && path.trim().length() != 0) {
			// A path whose last "http" occurs after its first character is sent as an unencoded
			// "&path=" parameter instead of a URL segment; a path that only starts with "http"
			// still becomes a segment.
			if (path.lastIndexOf("http") > 0) {
				params = "&path=" + path;
			} else {
				// Backslashes become slashes and a leading slash is ensured, so "a\\b.txt" is
				// appended as "/a/b.txt".
				path = path.replaceAll("\\\\", "/");
				url.append(path.startsWith("/") ? path : "/" + path);
			}
		}
		// dsname is always the first query parameter, which lets every later parameter start with
		// "&".
		url.append("?dsname=" + InvocationInfoProxy.getInstance().getUserDataSource());
		url.append(params);
		if (param != null && param.trim().length() != 0) {
			// Extra parameters may be passed with or without a leading "&"; "x=1" and "&x=1" give
			// the same URL.
			url.append(param.startsWith("&") ? param : "&" + param);
		}
		return decryptUrlParam(url.toString());
	}

	/**
	 * 获取拼接路径url
	 * 
	 * @param path
	 * @return
	 */
	protected static String getRestfulURI(String bucket, String clientip,
			String path, String param) {
		// Same shape as the three-argument form but resolves the base for the given client IP and
		// always treats path as a segment.
		StringBuffer url = new StringBuffer(new StringBuilder()
				.append(getConnURI(clientip)).append("fs/service").append("/")
				.append(encodeBucket(bucket)).append("/").append("files").toString());

		if (path != null && path.trim().length() != 0) {

			path = path.replaceAll("\\\\", "/");
			url.append(path.startsWith("/") ? path : "/" + path);
		}

		url.append("?dsname=" + InvocationInfoProxy.getInstance().getUserDataSource());

		if (param != null && param.trim().length() != 0) {
			url.append(param.startsWith("&") ? param : "&" + param);
		}
		return decryptUrlParam(url.toString());
	}


    protected static String getPreURI(String bucket, String clientip,
                                      String path, String param) {
        // Builds a preview URL on the "ufiles" endpoint using the preview base address, which can
        // be the external host.
        StringBuffer url = new StringBuffer(new StringBuilder()
                .append(getPreUrl(clientip)).append("fs/service").append("/")
                .append(encodeBucket(bucket)).append("/").append("ufiles").toString());

        if (path != null && path.trim().length() != 0) {
            path = path.replaceAll("\\\\", "/");
            url.append(path.startsWith("/") ? path : "/" + path);
        }

        url.append("?dsname=" + InvocationInfoProxy.getInstance().getUserDataSource());

        // isView=true is added unless the caller's param already mentions isView; with param
        // "w=100" the query becomes "?dsname=ds&isView=true&w=100".
        if (StringUtils.isEmpty(param) || param.indexOf("isView") < 0) {
            url.append("&isView=true");
        }

        if (param != null && param.trim().length() != 0) {
            url.append(param.startsWith("&") ? param : "&" + param);
        }
        return decryptUrlParam(url.toString());
    }

	protected static String getFendetorRestfulURI(String bucket,
			String path, String param) {
		// The fendetor endpoint is "nccloudfiles" with no bucket segment; the bucket travels as a
		// query parameter instead.
		StringBuffer url = new StringBuffer(new StringBuilder()
				.append(getConnURI(null)).append("fs/service").append("/")
				.append("nccloudfiles").toString());

		if (path != null && path.trim().length() != 0) {

			path = path.replaceAll("\\\\", "/");
			url.append(path.startsWith("/") ? path : "/" + path);
		}

		url.append("?dsname=" + InvocationInfoProxy.getInstance().getUserDataSource());
		// The same encoding and "default" substitution as the other builders apply to the bucket
		// parameter.
		url.append("&bucket="+encodeBucket(bucket));
        if (param != null && param.trim().length() != 0) {
			url.append(param.startsWith("&") ? param : "&" + param);
		}
		return decryptUrlParam(url.toString());
	}

	/**
	 * A null or empty bucket becomes "default"; others are form-encoded as UTF-8, so "my docs"
	 * becomes "my+docs" and non-ASCII names become percent escapes.
	 */
	private static String encodeBucket(String bucket) {
		if (StringUtils.isEmpty(bucket)) {
			bucket = "default";
		}
        try {
            bucket = URLEncoder.encode(bucket, "utf-8");
        } catch (UnsupportedEncodingException e) {
            FsLogger.error("deal with chinese bucket error. bucket="
                    + bucket, e);
            throw new FileStorageException(NCLangRes4VoTransl
                    .getNCLangRes().getStrByID(
                            "0302001_0",
                            "00302001-1008", null,
                            new String[] { bucket }));
        }
		return bucket;
	}

	/**
	 * Opens and logs in an FTP session with the JDK's internal FTP client; the caller owns the
	 * returned client and must close it with disconnectFTP.
	 */
	public static FtpClient connectFTP() {
		HashMap<String, String> wlanConfMap = FsPropertyReader.getInstance()
				.getWlanConfig();
		String isWlanConfig = wlanConfMap.get("ufs.config.wlan.config");
		String intranetMask = wlanConfMap.get("ufs.config.intranet.mask");
		String intranetCase= wlanConfMap.get("ufs.config.intranet.case");
		HashMap<String, String> confMap;
		if (!Boolean.valueOf(isWlanConfig)) {
			confMap = FsPropertyReader.getInstance().getFtpTransferConfig();
		} else {

			String clientIP = null;
			HashMap<String, String> baseConfMap = FsPropertyReader
					.getInstance().getRestTransferConfig();
			String ufsHost = baseConfMap.get("ufs.config.base.host");
			// Inside the server the "client" is taken to be ufsHost itself, so the segment test
			// compares ufsHost with itself; elsewhere the invocation's client host is used.
			if (RuntimeEnv.getInstance().isRunningInServer()) {
				clientIP = ufsHost;
			} else {
				clientIP = InvocationInfoProxy.getInstance().getClientHost();
			}
			boolean isSameNet = IpV4Util.checkSameSegment(clientIP, ufsHost,
					intranetMask);
			boolean isSpecialNet = IpV4Util.isSpecialNet(clientIP, intranetCase);
			if (isSameNet || isSpecialNet) {
				confMap = FsPropertyReader.getInstance()
						.getFtpTransferConfig();
			} else {
				confMap = FsPropertyReader.getInstance().getFtpWlanConfig();
			}
		}
		String host = confMap.get("ufs.config.ftp.address");
		// The port is parsed before the try block, so a missing or non-numeric port surfaces as a
		// NumberFormatException rather than a FileStorageException.
		int port = Integer.valueOf(confMap.get("ufs.config.ftp.port"));
		String username = confMap.get("ufs.config.ftp.username");
		String password = confMap.get("ufs.config.ftp.password");
		String transMode = confMap.get("ufs.config.ftp.transmode");
		FtpClient ftpClient = null;
		try {

			SocketAddress addr = new InetSocketAddress(host, port);

			ftpClient = FtpClient.create();

			ftpClient.connect(addr);
			ftpClient.login(username, password.toCharArray());// 登录
			// Only "ascii" in any letter case selects ASCII mode; an empty, missing or other value
			// gives binary mode.
			if (!StringUtils.isEmpty(transMode)
					&& "ascii".equalsIgnoreCase(transMode)) {
				ftpClient.setAsciiType();
			} else {
				ftpClient.setBinaryType();
			}

			return ftpClient;
		} catch (FtpProtocolException e) {
			// A half-opened client is closed before the error is wrapped; protocol failures such
			// as a rejected login map to message 1031, other I/O failures to 1032 with host and
			// port.
			disconnectFTP(ftpClient);
			FsLogger.error(
					"connet FTP server error! please check login user and password.");
			throw new FileStorageException(NCLangRes4VoTransl
					.getNCLangRes().getStrByID("0302001_0", "00302001-1031"));
		} catch (IOException e) {
			disconnectFTP(ftpClient);
			FsLogger.error(
					"connet FTP server error! please check the configuration.", e);
			throw new FileStorageException(NCLangRes4VoTransl
					.getNCLangRes().getStrByID(
							"0302001_0", "00302001-1032", null,
							new String[] { host, String.valueOf(port) }));

		}
	}

	/**
	 * FTPS counterpart of connectFTP with the same choice of intranet or wlan settings; it
	 * attaches a progress listener before connecting.
	 */
	public static FTPSClient connectFTPs() {
		HashMap<String, String> wlanConfMap = FsPropertyReader.getInstance()
				.getWlanConfig();
		String isWlanConfig = wlanConfMap.get("ufs.config.wlan.config");
		String intranetMask = wlanConfMap.get("ufs.config.intranet.mask");
		String intranetCase= wlanConfMap.get("ufs.config.intranet.case");
		HashMap<String, String> confMap;
		if (!Boolean.valueOf(isWlanConfig)) {
			confMap = FsPropertyReader.getInstance().getFtpTransferConfig();
		} else {

			String clientIP = null;
			HashMap<String, String> baseConfMap = FsPropertyReader
					.getInstance().getRestTransferConfig();
			String ufsHost = baseConfMap.get("ufs.config.base.host");
			if (RuntimeEnv.getInstance().isRunningInServer()) {
				clientIP = ufsHost;
			} else {
				clientIP = InvocationInfoProxy.getInstance().getClientHost();
			}
			boolean isSameNet = IpV4Util.checkSameSegment(clientIP, ufsHost,
					intranetMask);
			boolean isSpecialNet = IpV4Util.isSpecialNet(clientIP, intranetCase);
			if (isSameNet || isSpecialNet) {
				confMap = FsPropertyReader.getInstance()
						.getFtpTransferConfig();
			} else {
				confMap = FsPropertyReader.getInstance().getFtpWlanConfig();
			}
		}
		String host = confMap.get("ufs.config.ftp.address");
		int port = Integer.valueOf(confMap.get("ufs.config.ftp.port"));
		String username = confMap.get("ufs.config.ftp.username");
		String password = confMap.get("ufs.config.ftp.password");
		String transMode = confMap.get("ufs.config.ftp.transmode");

		FTPSClient ftpClient = null;
		try {
			ftpClient = new SSLSessionReuseFTPSClient();
            // 传输进度监听
            FileSizeListener fileSize = new FileSizeListener();
            ftpClient.setCopyStreamListener(fileSize);

			ftpClient.connect(host, port);

			// Only a positive-completion greeting leads to login and channel setup; otherwise the
			// connected client is returned without login, protection or passive mode.
			int reply = ftpClient.getReplyCode();
			if (FTPReply.isPositiveCompletion(reply)) {
				// 登录到FTP服务器
				if (ftpClient.login(username, password)) {
					if (!StringUtils.isEmpty(transMode)
							&& "ascii".equalsIgnoreCase(transMode)) {
						ftpClient.setFileType(FTP.ASCII_FILE_TYPE);
					} else {
						ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
					}
				} else {
					disconnectFTPs(ftpClient);
					FsLogger.error(
							"connet FTP server error! please check the configuration.");
					throw new FileStorageException(NCLangRes4VoTransl
							.getNCLangRes().getStrByID(
									"0302001_0", "00302001-1032", null,
									new String[] { host, String.valueOf(port) }));
				}

				// PBSZ 0 and PROT P are sent after login so that data connections are encrypted
				// too, and passive mode makes the client open those data connections itself.
				ftpClient.execPBSZ(0);
				ftpClient.execPROT("P");
				// 设置数据传输为被动模式
				ftpClient.enterLocalPassiveMode();
			}

			return ftpClient;
		} catch (IOException e) {
			// Any I/O failure during connect, login or setup closes the client and is reported
			// with message 1032 naming host and port.
			disconnectFTPs(ftpClient);
			FsLogger.error(
					"connet FTP server error! please check the configuration.", e);
			throw new FileStorageException(NCLangRes4VoTransl
					.getNCLangRes().getStrByID(
							"0302001_0", "00302001-1032", null,
							new String[] { host, String.valueOf(port) }));

		}
	}

	/**
	 * Disconnects only a client that is still connected; assigning null affects the local
	 * parameter only, and the caller's reference is unchanged.
	 */
	public static void disconnectFTPs(FTPSClient ftpClient) {
		if (ftpClient != null && ftpClient.isConnected()) {
			try {

				ftpClient.disconnect();
				ftpClient = null;
			} catch (IOException e) {
				FsLogger.error("disconnect FTP client error:", e);
				throw new FileStorageException(NCLangRes4VoTransl
						.getNCLangRes().getStrByID(
								"0302001_0",
								"00302001-1033"));
			}
		}
	}

	/**
	 * Same contract as disconnectFTPs for the JDK client, which is closed with close(); a failure
	 * to close is rethrown as FileStorageException with message 1033.
	 */
	public static void disconnectFTP(FtpClient ftpClient) {
		if (ftpClient != null && ftpClient.isConnected()) {
			try {

				ftpClient.close();
				ftpClient = null;
			} catch (IOException e) {
				FsLogger.error("disconnect FTP client error:", e);
				throw new FileStorageException(NCLangRes4VoTransl
						.getNCLangRes().getStrByID(
								"0302001_0",
								"00302001-1033"));
			}
		}
	}

	/**
	 * Single point where every built URL is handed to FileUrlDecry before use.
	 */
	private static String decryptUrlParam(String url) {
		return FileUrlDecry.decryptUrlParam(url);
	}
}
