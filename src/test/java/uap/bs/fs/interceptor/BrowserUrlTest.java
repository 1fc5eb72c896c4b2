/*
 * Drives the file server's browser-facing URLs over real HTTP against the embedded TestServer.
 * FileStorageClient builds each URL, HttpURLConnection opens it, and the tests check bodies,
 * headers and status codes. start must run first, because the port it records is compared against
 * the config reply. Tests that change server settings or system properties reset them in finally
 * blocks, so a failing test does not carry the change into later ones.
 */
package uap.bs.fs.interceptor;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import nc.bs.dao.BaseDAO;

import org.apache.commons.io.IOUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import uap.pub.fs.TestServer;
import uap.pub.fs.client.FileStorageClient;
import uap.pub.fs.domain.basic.RequestInfo;
import uap.pub.fs.domain.ext.DocumentFileExt;

/**
 * The browser URLs (ufiles upload, download, view; bill list; WLAN choice), the visit log, the
 * config query with its temporary sign and the FipJl upload.
 */
public class BrowserUrlTest {

	private static final String BUCKET = "browserurltest";

	private static int port;

	private final FileStorageClient client = FileStorageClient.getInstance();

	@BeforeClass
	public static void start() throws Exception {
		port = TestServer.start();
	}

	@Test
	public void uploadFormDownloadAndView() throws Exception {
		// upload posts two files in one form. The reply holds one stored path per line in form
		// order, so paths[0] is a.txt and paths[1] is b.png.
		String[] paths = upload(client.getUploadURL(BUCKET, null), "a.txt", "hello view", "b.png", "PNGDATA").split("\n");
		assertEquals(2, paths.length);
		HttpURLConnection conn = open(client.getDownloadURL(BUCKET, paths[0], null));
		assertEquals("hello view", IOUtils.toString(conn.getInputStream(), "UTF-8"));
		// startsWith leaves room for further parameters after the quoted file name.
		assertTrue(conn.getHeaderField("Content-Disposition").startsWith("attachment; filename=\"a.txt\""));
		conn = open(client.getDownloadURL(BUCKET, paths[1], null));
		assertEquals("PNGDATA", IOUtils.toString(conn.getInputStream(), "UTF-8"));
		// The content type follows the .png name even though the bytes are plain text.
		assertEquals("image/png", conn.getContentType());
		// The view page is checked only for containing the text, not for equality.
		assertTrue(IOUtils.toString(open(client.getViewURL(BUCKET, paths[0], null)).getInputStream(), "UTF-8").contains("hello view"));
		// An unknown path answers 404.
		assertEquals(404, open(client.getViewURL(BUCKET, "nosuchpath", null)).getResponseCode());
	}

	@Test
	public void billItemLists() throws Exception {
		// A random bill item keeps this run's files apart from rows that earlier runs left in the
		// database.
		String item = UUID.randomUUID().toString();
		DocumentFileExt ext = new DocumentFileExt();
		ext.setPk_billitem(item);
		client.uploadFile(BUCKET, "bill1.txt", new ByteArrayInputStream("bill 1".getBytes()), false, ext);
		client.uploadFile(BUCKET, "bill2.txt", new ByteArrayInputStream("bill 2".getBytes()), false, ext);
		// The bill URL answers one download link per line, one for each file tagged with the item.
		// The contents are collected into a set, so the order of the links does not matter.
		String[] links = IOUtils.toString(open(client.getBillURL(BUCKET, item, null)).getInputStream(), "UTF-8").split("\n");
		HashSet<String> contents = new HashSet<String>();
		for (String link : links) {
			contents.add(IOUtils.toString(open(link).getInputStream(), "UTF-8"));
		}
		assertEquals(new HashSet<String>(Arrays.asList("bill 1", "bill 2")), contents);
	}

	@Test
	public void visitLogRow() throws Exception {
		String path = client.uploadFile(BUCKET, "log.txt", new ByteArrayInputStream("log".getBytes()), false).getPath();
		// Visit logging is switched on through the settings copy that TestServer hands the server,
		// and the finally block switches it off again.
		TestServer.setting("ufs.config.log.visit", "true");
		Collection<?> rows = null;
		try {
			assertEquals(200, open(client.getDownloadURL(BUCKET, path, null)).getResponseCode());
			// The row is polled for: up to 50 tries 100 ms apart, about 5 seconds in all, stopping
			// at the first non-empty result. A row that appears a little after the response
			// therefore still counts.
			for (int i = 0; i < 50 && (rows == null || rows.isEmpty()); i++) {
				Thread.sleep(100);
				// Rows are matched on content, which the expected row holds as bucket#path.
				rows = new BaseDAO().retrieveByClause(RequestInfo.class, "content = '" + BUCKET + "#" + path + "'");
			}
		} finally {
			TestServer.setting("ufs.config.log.visit", "false");
		}
		// If polling ran out, rows is empty and this assertion fails.
		assertEquals(1, rows.size());
		RequestInfo row = (RequestInfo) rows.iterator().next();
		assertEquals("GET", row.getOperType());
		// The logged URL is the servlet path alone, without host or port.
		assertEquals("/fs/service/" + BUCKET + "/ufiles/" + path, row.getRequestURL());
		assertNotNull(row.getClient());
		assertNotNull(row.getDuration());
	}

	@Test
	public void configAnswersTheSettingsWithANewSign() throws Exception {
		// Two calls must return different signs, so a sign is made per query and not stored with
		// the settings.
		Map<?, ?> first = client.queryConfig(null);
		Map<?, ?> second = client.queryConfig(null);
		// TestServer.start wrote this port into the settings, and it comes back as a string.
		assertEquals(String.valueOf(port), first.get("ufs.config.base.port"));
		assertNotNull(first.get("sign"));
		assertNotEquals(first.get("sign"), second.get("sign"));
	}

	@Test
	public void fipJlUploadStoresAtPath() {
		// A UUID without its dashes gives a 32-character path that is unique to this run.
		String path = UUID.randomUUID().toString().replace("-", "");
		assertTrue(client.uploadFileForFipJl(BUCKET, "fip.txt", new ByteArrayInputStream("v1".getBytes()), false, path));
		// Uploading again to the same path replaces the content, which the download proves by
		// returning v2.
		assertTrue(client.uploadFileForFipJl(BUCKET, "fip.txt", new ByteArrayInputStream("v2".getBytes()), false, path));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		client.downloadByFilePath(BUCKET, path, out);
		assertEquals("v2", out.toString());
	}

	@Test
	public void wlanAddressByClientSegment() throws Exception {
		// The network settings go into their own file, which the ufs.config.netfile system
		// property names. They hold a WLAN host and port, an intranet mask and an intranet address
		// prefix.
		Properties net = new Properties();
		net.setProperty("ufs.config.wlan.config", "true");
		net.setProperty("ufs.config.wlan.ip", "fs.wlan.example");
		net.setProperty("ufs.config.wlan.port", "9443");
		net.setProperty("ufs.config.intranet.mask", "255.255.255.0");
		net.setProperty("ufs.config.intranet.case", "10.20.");
		File file = File.createTempFile("ufs-net", ".properties");
		file.deleteOnExit();
		try (OutputStream out = new FileOutputStream(file)) {
			net.store(out, null);
		}
		TestServer.setting("ufs.config.base.host", "127.0.0.1");
		System.setProperty("ufs.config.netfile", file.getPath());
		try {
			String intranet = "http://127.0.0.1:" + port + "/fs/service/";
			assertTrue(client.getViewURL(BUCKET, "p", "127.0.0.8").startsWith(intranet));
			assertTrue(client.getDownloadURL(BUCKET, "p", "10.20.3.4").startsWith(intranet));
			assertTrue(client.getViewURL(BUCKET, "p", "192.168.7.7").startsWith("http://fs.wlan.example:9443/fs/service/"));
		} finally {
			System.clearProperty("ufs.config.netfile");
			TestServer.setting("ufs.config.base.host", "localhost");
		}
	}

	private static HttpURLConnection open(String url) throws Exception {
		return (HttpURLConnection) new URL(url).openConnection();
	}

	/**
	 * Posts a multipart/form-data form of a text field and the files (name, content pairs) as a
	 * browser does and answers the reply.
	 */
	private static String upload(String url, String... files) throws Exception {
		// nanoTime gives a boundary string that does not occur in the short test bodies.
		String boundary = "----fsform" + System.nanoTime();
		HttpURLConnection conn = open(url);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// The leading note field is a plain text field, and the two-path reply shows that it is
		// not stored as a file.
		StringBuilder body = new StringBuilder("--" + boundary + "\r\nContent-Disposition: form-data; name=\"note\"\r\n\r\nx\r\n");
		// files holds name and content pairs, so it must have an even length and the loop steps by
		// two. The form fields are therefore named f0, f2 and so on.
		for (int i = 0; i < files.length; i += 2) {
			body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"f").append(i)
					.append("\"; filename=\"").append(files[i]).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n")
					.append(files[i + 1]).append("\r\n");
		}
		// The boundary with two trailing dashes closes the multipart body.
		body.append("--").append(boundary).append("--\r\n");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		// Reading the reply sends the request, and HttpURLConnection throws an IOException on an
		// error status.
		return IOUtils.toString(conn.getInputStream(), "UTF-8");
	}
}
