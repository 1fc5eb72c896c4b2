/*
 * Runs the file storage client against a test server set to the mount store type, mostly in the
 * bucket named by B. The tests cover upload, replacement and versions, ranged and zipped
 * downloads, copy, rename and existence checks in both directions between two buckets, header and
 * extension queries, thumbnails, deletion, and the path-addressed fendetor calls whose records are
 * checked through INCCFileService. Each test builds its own files with unique or separate names,
 * so the tests can run in any order.
 */
package calrabex.pub.fs.client;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.UUID;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import nc.bs.framework.common.NCLocator;

import fendetor.fs.fileservice.INCCFileService;

import org.apache.commons.io.IOUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import uap.pub.fs.TestServer;
import uap.pub.fs.client.FileStorageClient;
import uap.pub.fs.client.IFileTransfer;
import uap.pub.fs.domain.basic.FileHeader;
import uap.pub.fs.domain.basic.FileVersion;
import uap.pub.fs.domain.basic.QueryParams;
import uap.pub.fs.domain.ext.DocumentFileExt;
import uap.pub.fs.exception.FileStorageException;

/**
 * Store type mount: every client job runs in this JVM through IFileOperService, in the bucket
 * "default" and in a second one.
 */
public class MountStoreTest {

	/**
	 * Second bucket. copyRenameExist copies between it and "default" in both directions.
	 */
	private static final String B = "mountb";

	/**
	 * The client is a shared singleton, so state such as the bucket chosen by setbucket carries
	 * over between tests.
	 */
	private final FileStorageClient client = FileStorageClient.getInstance();

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		// The setting is applied once before any test, so every test in the class runs with the
		// mount store type.
		TestServer.setting("ufs.config.base.storetype", "mount");
	}

	private static ByteArrayInputStream in(String text) {
		return new ByteArrayInputStream(text.getBytes());
	}

	private String read(String bucket, String path) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		client.downloadByFilePath(bucket, path, out);
		return out.toString();
	}

	private static DocumentFileExt ext(String item) {
		DocumentFileExt ext = new DocumentFileExt();
		ext.setPk_billitem(item);
		return ext;
	}

	@Test
	public void uploadReplaceAndVersions() {
		String name = "m" + UUID.randomUUID() + ".txt";
		FileHeader h = client.uploadFile(B, name, in("one"), false, ext("i1"));
		// With the mount store type, the transfer returned for the bucket is a
		// CalrabexFileTransfer.
		assertTrue(client.getFileTransfer(B) instanceof CalrabexFileTransfer);
		assertEquals(B, h.getModule());
		// Uploading the same name again with the flag true returns the first upload's path, so the
		// existing file is replaced rather than added beside it.
		assertEquals(h.getPath(), client.uploadFile(B, name, in("two"), true).getPath());
		assertEquals("two", read(B, h.getPath()));
		client.updateFile(B, h.getPath(), in("three"));
		assertEquals("three", read(B, h.getPath()));
		client.updateExtProps(B, h.getPath(), ext("i2"));
		IFileTransfer transfer = client.getFileTransfer(B);
		assertEquals("i2", ((DocumentFileExt) transfer.queryExtProps(h)[0]).getPk_billitem());
		transfer.update(h, in("four"));
		assertEquals("four", read(B, h.getPath()));
		// The returned version is 2 even though updateFile and transfer.update ran before, so
		// those calls overwrite version 1 in place instead of adding versions.
		assertEquals(2, client.uploadNewVersionFile(B, h.getPath(), in("five")).getVersion());
		assertEquals(2, transfer.queryVersions(h.getPath()).length);
		// A download by path serves the newest version.
		assertEquals("five", read(B, h.getPath()));
	}

	@Test
	public void downloads() throws Exception {
		FileHeader h = client.uploadFile(B, "d.txt", in("hello"), false);
		client.uploadNewVersionFile(B, h.getPath(), in("world"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Version 1 still holds "hello", while a plain path download now gives "world".
		client.getFileTransfer(B).download(new FileVersion(h.getPath(), 1), out);
		assertEquals("hello", out.toString());
		out = new ByteArrayOutputStream();
		// From "world", the arguments 1 and 3 give "orl", so they are a start offset and a length;
		// reading them as an end index would give "or".
		client.downloadByFilePath(B, h.getPath(), out, 1, 3);
		assertEquals("orl", out.toString());
		FileHeader h2 = client.uploadFile(B, "e.txt", in("second"), false);
		out = new ByteArrayOutputStream();
		// The zip has one entry per path, named by the path and in the order of the array, and
		// each entry holds that file's latest version.
		client.downloadFilesByFilePath(B, new String[] { h.getPath(), h2.getPath() }, out);
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(h.getPath(), zip.getNextEntry().getName());
		assertEquals("world", IOUtils.toString(zip, "UTF-8"));
		assertEquals(h2.getPath(), zip.getNextEntry().getName());
		assertEquals("second", IOUtils.toString(zip, "UTF-8"));
	}

	@Test
	public void copyRenameExist() {
		for (String bucket : new String[] { "default", B }) {
			// Each pass copies into the other bucket, so cross-bucket copy is checked in both
			// directions.
			String other = "default".equals(bucket) ? B : "default";
			IFileTransfer transfer = client.getFileTransfer(bucket);
			FileHeader h = client.uploadFile(bucket, "c.txt", in("copy me"), false);
			assertEquals(h.getPath(), transfer.queryHeader(h.getPath())[0].getPath());
			// The two-argument copy stays in the transfer's bucket under the new name; the
			// three-argument form takes the target bucket.
			FileHeader same = transfer.copy(h.getPath(), "c2.txt");
			assertEquals(bucket, same.getModule());
			assertEquals("c2.txt", client.getFileName(bucket, same.getPath()));
			FileHeader cross = transfer.copy(h.getPath(), other, "c3.txt");
			assertEquals(other, cross.getModule());
			assertEquals("copy me", read(other, cross.getPath()));
			// Renaming changes only the file name, and h.getPath() still addresses the file
			// afterwards.
			transfer.rename(h.getPath(), "renamed.txt");
			assertEquals("renamed.txt", client.getFileName(bucket, h.getPath()));
			assertTrue(transfer.exist(h.getPath()));
			assertFalse(transfer.exist("nosuchpath"));
		}
	}

	@Test
	public void queries() {
		String item = UUID.randomUUID().toString();
		String name = "q" + item + ".txt";
		FileHeader h = client.uploadFile(B, name, in("q"), false, ext(item));
		IFileTransfer transfer = client.getFileTransfer(B);
		assertEquals(h.getPath(), transfer.queryHeaders(ext(item))[0].getPath());
		assertEquals(item, ((DocumentFileExt) transfer.queryExtProps(h.getPath())[0]).getPk_billitem());
		assertEquals(item, ((DocumentFileExt) transfer.queryHeaderCombModel(h.getPath())[0].getExtVos()[0]).getPk_billitem());
		assertEquals(h.getPath(), transfer.queryHeaderCombModel(ext(item))[0].getFileHeader().getPath());
		// The same name is uploaded to "default" so that the module in QueryParams, not the bucket
		// of the transfer, has to decide which header is found.
		client.uploadFile("default", name, in("q"), false);
		QueryParams params = new QueryParams();
		params.setModule("default");
		params.setFileNames(new String[] { name });
		FileHeader[] page = transfer.queryHeaders(params, 0, 10, "name", false).getDisplayHeaders();
		assertEquals(1, page.length);
		assertEquals("default", page[0].getModule());
	}

	@Test
	public void thumbnails() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		FileHeader h = client.uploadFile(B, "t.png", new ByteArrayInputStream(png.toByteArray()), false);
		// A 40 by 30 image asked for at 20 by 15 gives a thumbnail 20 pixels wide.
		BufferedImage thumb = client.queryImageThumbnails(20, 15, new String[] { h.getPath() })[0].getThumbnail().getImage();
		assertEquals(20, thumb.getWidth());
	}

	@Test
	public void delete() {
		FileHeader h = client.uploadFile(B, "x.txt", in("a"), false);
		client.uploadNewVersionFile(B, h.getPath(), in("b"));
		IFileTransfer transfer = client.getFileTransfer(B);
		// Removing version 2 makes the path serve version 1 again.
		transfer.remove(new FileVersion(h.getPath(), 2));
		assertEquals("a", read(B, h.getPath()));
		client.deleteFile(B, h.getPath());
		try {
			// Reading a deleted path must throw FileStorageException; a successful read fails the
			// test.
			read(B, h.getPath());
			fail("deleted file was read");
		} catch (FileStorageException e) {
			// expected
		}
	}

	@Test
	public void pathAddressed() throws Exception {
		INCCFileService records = NCLocator.getInstance().lookup(INCCFileService.class);
		String dir = "/mount/" + UUID.randomUUID();
		// The path-addressed upload goes into a fresh directory, so exactly one record under that
		// directory and name is expected.
		assertTrue(client.fendetorUploadFile(B, "p.txt", in("path"), true, dir));
		assertEquals(1, records.queryFtpFileVo(dir, "p.txt").length);
		// fendetorCopyFile takes no bucket argument, so the bucket is set on the client first.
		client.setbucket(B);
		client.fendetorCopyFile(dir, dir + "/moved", "p.txt");
		// No record remains under the old directory, so this copy acts as a move.
		assertEquals(0, records.queryFtpFileVo(dir, "p.txt").length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		client.fendetorDownloadFile(B, dir + "/moved", out, "p.txt");
		assertEquals("path", out.toString());
		client.fendetorDeleteFile(B, dir + "/moved", "p.txt");
		// Deleting by directory and name also removes the record.
		assertEquals(0, records.queryFtpFileVo(dir + "/moved", "p.txt").length);
	}
}
