/*
 * Runs the FTP store tests twice through FileStorageClient, once over plain FTP and once over
 * FTPS, against FtpTestServer and the embedded file server. @BeforeClass starts both servers, and
 * @Before points the file server's settings at the FTP store and port before every test, since
 * nccnativeftpIsThePlainFtpStore changes the store type. Each test works in its own bucket named
 * from the test, the mode and the run. Stored content is checked by listing the files under the
 * FTP home with stored.
 */
package uap.pub.fs.client;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

import calrabex.pub.fs.client.CalrabexFtpFileTransfer;
import fendetor.fs.fileservice.NCCFileService;

import uap.pub.fs.TestServer;
import uap.pub.fs.domain.basic.FileHeader;
import uap.pub.fs.domain.basic.FileVersion;
import uap.pub.fs.domain.basic.ImageThumbnail;
import uap.pub.fs.domain.ext.DocumentFileExt;
import uap.pub.fs.exception.FileStorageException;
import uap.pub.fs.util.SSLSessionReuseFTPSClient;

/**
 * The FTP stores through FileStorageClient against a real FTP server: plain ftp and ftp with FTPS
 * (nccnativeftp is the plain one). Content lands under the FTP user's home, metadata on the file server.
 */
@RunWith(Parameterized.class)
public class FtpTransferTest {

	/**
	 * Each row supplies the ftps flag, and the name shows the flag in test reports.
	 */
	@Parameters(name = "ftps={0}")
	public static Collection<Object[]> stores() {
		return Arrays.asList(new Object[][] { { false }, { true } });
	}

	/** buckets of this run: the database outlives it */
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36);

	private final boolean ftps;

	private final FileStorageClient client = FileStorageClient.getInstance();

	public FtpTransferTest(boolean ftps) {
		this.ftps = ftps;
	}

	@BeforeClass
	public static void start() throws Exception {
		// TestServer.start also reloads the shipped settings, dropping changes left by earlier
		// test classes.
		TestServer.start();
		FtpTestServer.start();
	}

	@Before
	public void store() throws Exception {
		// Reset before every test, because a test may have switched the store type.
		TestServer.setting("ufs.config.base.storetype", "ftp");
		TestServer.setting("ufs.config.ftp.enableftps", String.valueOf(ftps));
		TestServer.setting("ufs.config.ftp.port", String.valueOf(FtpTestServer.port));
	}

	@Test
	public void uploadOverrideReplaceVersionUpdateDelete() throws Exception {
		String bucket = bucket("u");
		FileHeader header = client.uploadFile(bucket, "a.txt", in("hello world"), false);
		assertEquals("hello world", download(bucket, header.getPath()));
		// The two numbers give a byte range with both ends included: 2 to 6 of "hello world" is
		// "llo w". An end of 0 runs to the last byte, so 6 with 0 gives "world".
		assertEquals("llo w", download(bucket, header.getPath(), 2, 6));
		assertEquals("world", download(bucket, header.getPath(), 6, 0));
		// override keeps the file and drops its old content from the FTP server
		assertEquals(header.getPath(), client.uploadFile(bucket, "a.txt", in("second"), true).getPath());
		assertEquals("second", download(bucket, header.getPath()));
		// Exactly one stored file remains after the override.
		assertEquals(1, stored(bucket).size());
		// update with content replaces the content in place, and still only one file is stored.
		client.getFileTransfer(bucket).update(header, in("2nd"));
		assertEquals("2nd", download(bucket, header.getPath()));
		assertEquals(1, stored(bucket).size());
		client.updateFile(bucket, header.getPath(), in("third"));
		assertEquals("third", download(bucket, header.getPath()));
		assertEquals(1, stored(bucket).size());
		client.uploadNewVersionFile(bucket, header.getPath(), in("fourth"));
		assertEquals("fourth", download(bucket, header.getPath()));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Version 1 reads third, so the override and the two updates rewrote version 1 instead of
		// adding versions.
		client.getFileTransfer(bucket).download(new FileVersion(header.getPath(), 1), out);
		assertEquals("third", out.toString());
		DocumentFileExt ext = new DocumentFileExt();
		ext.setKeyword("k1");
		client.updateExtProps(bucket, header.getPath(), ext);
		assertEquals("k1", ((DocumentFileExt) client.getFileTransfer(bucket).queryExtProps(header.getPath())[0]).getKeyword());
		header.setName("b.txt");
		// update with null content changes only the header, here its name.
		assertEquals("b.txt", client.getFileTransfer(bucket).update(header, null).getName());
		client.deleteFile(bucket, header.getPath());
		// Deleting removes every stored file of the path, including the older version's.
		assertTrue(stored(bucket).isEmpty());
		assertFalse(client.getFileTransfer(bucket).exist(header.getPath()));
	}

	@Test
	public void zipCopyExist() throws Exception {
		String bucket = bucket("z");
		FileHeader a = client.uploadFile(bucket, "a.txt", in("aaa"), false);
		FileHeader b = client.uploadFile(bucket, "b.txt", in("bbb"), false);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Both paths download as one zip with one entry per file, in the order the paths were
		// given.
		client.downloadFilesByFilePath(bucket, new String[] { a.getPath(), b.getPath() }, out);
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()));
		StringBuilder entries = new StringBuilder();
		while (zip.getNextEntry() != null) {
			entries.append(IOUtils.toString(zip, StandardCharsets.UTF_8));
		}
		assertEquals("aaabbb", entries.toString());
		IFileTransfer transfer = client.getFileTransfer(bucket);
		FileHeader copy = transfer.copy(a.getPath(), "c.txt");
		assertEquals("aaa", download(bucket, copy.getPath()));
		client.deleteFile(bucket, a.getPath());
		// the copy still holds the shared stored file
		assertTrue(transfer.exist(copy.getPath()));
		// Two stored files remain: b's and the one the copy refers to.
		assertEquals(2, stored(bucket).size());
		for (File file : stored(bucket)) {
			file.delete();
		}
		// After the files are deleted directly on the FTP server, exist reports false, so exist
		// checks the stored content and not only the header.
		assertFalse(transfer.exist(copy.getPath()));
	}

	@Test
	public void thumbnails() throws Exception {
		String bucket = bucket("t");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 40×30 PNG, in the ratio 4:3.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		FileHeader image = client.uploadFile(bucket, "p.png", new ByteArrayInputStream(png.toByteArray()), false);
		FileHeader text = client.uploadFile(bucket, "n.txt", in("x"), false);
		// queryImageThumbnails takes the bucket set on the client, not one passed as an argument.
		client.setbucket(bucket);
		// the first call makes the thumbnail on the FTP server, the second reads it back
		for (int i = 0; i < 2; i++) {
			ImageThumbnail[] thumbnails = client.queryImageThumbnails(8, 6, new String[] { image.getPath(), text.getPath() });
			// Only the image yields a thumbnail, and the text file is left out of the result.
			assertEquals(1, thumbnails.length);
			assertEquals(8, thumbnails[0].getThumbnail().getImage().getWidth());
			// Three files, the image, the text and one thumbnail, on both passes.
			assertEquals(3, stored(bucket).size());
		}
	}

	@Test
	public void pathAddressedUploadMoveDownloadRemove() throws Exception {
		// These are plain folder paths. The bucket name only keeps the folder unique to this test,
		// mode and run.
		String dir = "/" + bucket("p");
		NCCFileService service = NCCFileService.getInstance();
		// uploadFile answers the folder joined with the file name.
		assertEquals(dir + "/a/f.txt", service.uploadFile(in("path"), dir + "/a", "f.txt"));
		// fendetorCopyFile works on the bucket set here, and the FTP content sits under
		// ncccloudfs_tmp followed by the folder.
		client.setbucket("ncccloudfs_tmp");
		client.fendetorCopyFile(dir + "/a", dir + "/b/c", "f.txt");
		// The source is gone both on FTP and from the listing, so the file was moved and not
		// copied.
		assertFalse(new File(FtpTestServer.home, "ncccloudfs_tmp" + dir + "/a/f.txt").exists());
		assertEquals(0, service.queryFilesByPath(dir + "/a").length);
		assertEquals("f.txt", service.queryFilesByPath(dir + "/b/c")[0].getFilename());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		service.downloadFile(dir + "/b/c", "f.txt", out);
		assertEquals("path", out.toString());
		// deleteFile answers true and removes the content from the FTP server.
		assertTrue(service.deleteFile(dir + "/b/c", "f.txt"));
		assertFalse(new File(FtpTestServer.home, "ncccloudfs_tmp" + dir + "/b/c/f.txt").exists());
	}

	@Test
	public void refusals() throws Exception {
		String bucket = bucket("r");
		FileHeader header = client.uploadFile(bucket, "a.txt", in("abc"), false);
		IFileTransfer transfer = client.getFileTransfer(bucket);
		// A range whose start lies after its end is refused.
		assertThrows(FileStorageException.class, () -> download(bucket, header.getPath(), 2, 1));
		// Version 0 is refused when a version is asked for explicitly.
		assertThrows(FileStorageException.class, () -> transfer.download(new FileVersion(header.getPath(), 0), new ByteArrayOutputStream()));
		// A new version for an unknown path is refused.
		assertThrows(FileStorageException.class, () -> client.uploadNewVersionFile(bucket, "nosuchpath", in("x")));
		assertFalse(transfer.exist("nosuchpath"));
		// After the refusals the stored file still reads unchanged.
		assertEquals("abc", download(bucket, header.getPath()));
	}

	/** nccnativeftp is the plain-FTP store under its own name */
	@Test
	public void nccnativeftpIsThePlainFtpStore() throws Exception {
		// Runs only in the plain case, and the next @Before undoes the store type change.
		assumeTrue(!ftps);
		TestServer.setting("ufs.config.base.storetype", "nccnativeftp");
		assertTrue(client.getFileTransfer("n") instanceof CalrabexFtpFileTransfer);
	}

	@Test
	public void dataConnectionsReuseTheTlsSession() throws Exception {
		assumeTrue(ftps);
		final SSLSession[] sessions = new SSLSession[1];
		final Socket[] data = new Socket[1];
		// Records the control connection's TLS session and the data socket each time a data
		// connection is prepared.
		SSLSessionReuseFTPSClient ftpsClient = new SSLSessionReuseFTPSClient() {
			@Override
			protected void _prepareDataSocket_(Socket socket) throws java.io.IOException {
				super._prepareDataSocket_(socket);
				sessions[0] = ((SSLSocket) _socket_).getSession();
				data[0] = socket;
			}
		};
		ftpsClient.setEnabledProtocols(new String[] { "TLSv1.2" });
		ftpsClient.connect("localhost", FtpTestServer.port);
		ftpsClient.login("ufs", "ufs");
		// PBSZ 0 with PROT P puts data connections under TLS as well.
		ftpsClient.execPBSZ(0);
		ftpsClient.execPROT("P");
		// In passive mode the client opens the data socket, which passes through
		// _prepareDataSocket_.
		ftpsClient.enterLocalPassiveMode();
		// listNames opens one data connection.
		assertNotNull(ftpsClient.listNames());
		// Equal session ids show that the data connection resumed the control connection's TLS
		// session.
		assertArrayEquals(sessions[0].getId(), ((SSLSocket) data[0]).getSession().getId());
		ftpsClient.disconnect();
		// connecting leaves the JVM's TLS settings as they are
		UfsHostURI.disconnectFTPs(UfsHostURI.connectFTPs());
		assertNull(System.getProperty("jdk.tls.useExtendedMasterSecret"));
	}

	private String bucket(String test) {
		// Joins the test letter, the mode and the run, for example ftpufalse followed by RUN.
		return "ftp" + test + ftps + RUN;
	}

	private static InputStream in(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Without a range the whole file is read. Otherwise range[0] and range[1] are passed as the
	 * start and end of the range.
	 */
	private String download(String bucket, String path, long... range) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (range.length == 0) {
			client.downloadByFilePath(bucket, path, out);
		} else {
			client.downloadByFilePath(bucket, path, out, range[0], range[1]);
		}
		return out.toString();
	}

	/** the files stored under the bucket on the FTP server */
	private static Collection<File> stored(String bucket) {
		File dir = new File(FtpTestServer.home, bucket);
		// A bucket that never stored anything has no folder and gives an empty list.
		return dir.isDirectory() ? FileUtils.listFiles(dir, null, true) : Collections.<File>emptyList();
	}
}
