/*
 * Tests FileStorageClient and the IFileTransfer objects it hands out against a local test server,
 * covering uploads, versioned and ranged downloads, zip bundles, metadata and content updates,
 * queries, copies, thumbnails and error cases. JUnit runs start once before any test, and it
 * records the server port. Every test writes into a bucket whose name carries a random suffix
 * chosen when the class loads, and some tests add one letter to that name to get a sibling bucket.
 * The helpers upload, in and read wrap the client in UTF-8 strings, so assertions compare plain
 * text with what the server stored.
 */
package uap.pub.fs.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

import uap.pub.fs.TestServer;
import uap.pub.fs.domain.basic.FileHeader;
import uap.pub.fs.domain.basic.FileHeaderCollection;
import uap.pub.fs.domain.basic.FileHeaderCombineModel;
import uap.pub.fs.domain.basic.FileVersion;
import uap.pub.fs.domain.basic.ImageThumbnail;
import uap.pub.fs.domain.basic.QueryParams;
import uap.pub.fs.domain.ext.DocumentFileExt;
import uap.pub.fs.domain.ext.IFileStorageExt;
import uap.pub.fs.exception.FileStorageException;

/**
 * The FileStorageClient jobs through the REST store against the file server.
 */
public class RestFileTransferTest {

	/**
	 * The name is "rest" plus the first eight characters of a random UUID, twelve characters in
	 * all, so each run writes into its own bucket.
	 */
	private static final String BUCKET = "rest" + UUID.randomUUID().toString().substring(0, 8);

	/**
	 * The port returned by TestServer.start; only the raw HTTP request and the explicit
	 * host-and-port test need it.
	 */
	private static int port;

	/**
	 * The client is a shared instance, so the bucket set through setbucket in one test stays set
	 * for later calls.
	 */
	private final FileStorageClient client = FileStorageClient.getInstance();

	@BeforeClass
	public static void start() throws Exception {
		port = TestServer.start();
	}

	/**
	 * Always writes into BUCKET and passes any extension objects through unchanged, so tests can
	 * attach searchable properties at upload time.
	 */
	private FileHeader upload(String name, String text, boolean override, IFileStorageExt... exts) {
		return client.uploadFile(BUCKET, name, in(text), override, exts);
	}

	private static ByteArrayInputStream in(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Downloads the whole file at its path without naming a version; the tests show that this
	 * returns the newest version.
	 */
	private String read(String path) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		client.downloadByFilePath(BUCKET, path, out);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	@Test
	public void uploadNewOverrideAndSameName() {
		// Uploading the same name twice without override gives a second path, while the first file
		// keeps its content, as the last assertion checks.
		FileHeader first = upload("same.txt", "one", false);
		FileHeader second = upload("same.txt", "two", false);
		assertNotEquals(first.getPath(), second.getPath());
		assertEquals("TXT", first.getFileType());
		// "one" is three bytes in UTF-8, and the server reports the type in upper case.
		assertEquals(3, first.getFileSize());
		FileHeader overridden = upload("over.txt", "old", false);
		// With override true, the existing path is reused and its content replaced.
		FileHeader again = upload("over.txt", "new!", true);
		assertEquals(overridden.getPath(), again.getPath());
		assertEquals("new!", read(overridden.getPath()));
		assertEquals("one", read(first.getPath()));
	}

	@Test
	public void downloadWholeVersionAndRange() {
		FileHeader header = upload("range.txt", "0123456789", false);
		client.uploadNewVersionFile(BUCKET, header.getPath(), in("abcdef"));
		// A plain read returns version 2, the newest.
		assertEquals("abcdef", read(header.getPath()));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		client.getFileTransfer(BUCKET).download(new FileVersion(header.getPath(), 1), out);
		assertEquals("0123456789", out.toString());
		out = new ByteArrayOutputStream();
		// Both bounds are inclusive: offsets 2 to 4 of "abcdef" are "cde".
		client.downloadByFilePath(BUCKET, header.getPath(), out, 2, 4);
		assertEquals("cde", out.toString());
		out = new ByteArrayOutputStream();
		// An end of 0 means to the end of the file, so offset 3 gives "def".
		client.downloadByFilePath(BUCKET, header.getPath(), out, 3, 0);
		assertEquals("def", out.toString());
		out = new ByteArrayOutputStream();
		// A range applies to an older version too: offset 8 of "0123456789" to the end is "89".
		client.getFileTransfer(BUCKET).download(new FileVersion(header.getPath(), 1), out, 8, 0);
		assertEquals("89", out.toString());
	}

	@Test
	public void severalFilesAsZip() throws IOException {
		FileHeader a = upload("a.txt", "AAA", false);
		FileHeader b = upload("b.txt", "BB", false);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The zip names each entry by the stored path, not the upload name, which is why the map
		// is keyed by getPath.
		client.downloadFilesByFilePath(BUCKET, new String[] { a.getPath(), b.getPath() }, out);
		Map<String, String> entries = new HashMap<String, String>();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()))) {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
				ByteArrayOutputStream content = new ByteArrayOutputStream();
				byte[] buf = new byte[256];
				// read returns -1 at the end of an entry, which stops the loop before the next
				// entry is fetched.
				for (int n; (n = zip.read(buf)) > 0;) {
					content.write(buf, 0, n);
				}
				entries.put(entry.getName(), content.toString());
			}
		}
		assertEquals("AAA", entries.get(a.getPath()));
		assertEquals("BB", entries.get(b.getPath()));
	}

	@Test
	public void replaceContentExtPropsAndUpdateByHeader() {
		FileHeader header = upload("doc.txt", "first", false);
		// updateFile replaces the content in place, and the path stays valid.
		client.updateFile(BUCKET, header.getPath(), in("second"));
		assertEquals("second", read(header.getPath()));
		DocumentFileExt ext = new DocumentFileExt();
		ext.setSubject("report");
		client.updateExtProps(BUCKET, header.getPath(), ext);
		// The stored DocumentFileExt comes back as the first extension.
		IFileStorageExt[] props = client.getFileTransfer(BUCKET).queryExtProps(header.getPath());
		assertEquals("report", ((DocumentFileExt) props[0]).getSubject());
		header.setName("renamed.txt");
		// update takes both the new name from the header and new content from the stream, keeping
		// the same path.
		FileHeader updated = client.getFileTransfer(BUCKET).update(header, in("third"));
		assertEquals("renamed.txt", updated.getName());
		assertEquals("third", read(header.getPath()));
	}

	@Test
	public void newVersionAndVersionList() {
		FileHeader header = upload("v.txt", "v1", false);
		FileHeader v2 = client.uploadNewVersionFile(BUCKET, header.getPath(), in("v2"));
		assertEquals(2, v2.getVersion());
		// Versions are listed in ascending order: index 0 is version 1.
		FileVersion[] versions = client.getFileTransfer(BUCKET).queryVersions(header.getPath());
		assertEquals(2, versions.length);
		assertEquals(1, versions[0].getVersion());
		assertEquals(2, versions[1].getVersion());
	}

	@Test
	public void deleteOneVersionAndWholeFile() {
		FileHeader header = upload("del.txt", "v1", false);
		client.uploadNewVersionFile(BUCKET, header.getPath(), in("v2"));
		// Removing version 2 makes version 1 what a plain read returns again.
		client.getFileTransfer(BUCKET).remove(new FileVersion(header.getPath(), 2));
		assertEquals("v1", read(header.getPath()));
		client.deleteFile(BUCKET, header.getPath());
		// deleteFile removes every version, so exist reports false.
		assertFalse(client.getFileTransfer(BUCKET).exist(header.getPath()));
	}

	/** A delete that names the file in plain request parameters only, not in params, deletes nothing. */
	@Test
	public void pathAddressedDeleteTakesTheFileFromParams() throws Exception {
		String dir = "/" + BUCKET + "/del";
		// With override true the path-addressed upload returns true, and the file lives under the
		// directory dir.
		assertTrue(client.fendetorUploadFile(BUCKET, "p.txt", in("kept"), true, dir));
		// The file is named only in the query string; the serialized body is a map whose only
		// entry is operated=24.
		HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:" + port
				+ "/fs/service/nccloudfiles?bucket=" + BUCKET + "&filePath=" + dir + "&fileName=p.txt").openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-java-serialized-object");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("operated", 24);
		try (ObjectOutputStream oos = new ObjectOutputStream(conn.getOutputStream())) {
			oos.writeObject(map);
		}
		// The request fails, and the next lines show the file still readable.
		assertNotEquals(200, conn.getResponseCode());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		client.fendetorDownloadFile(BUCKET, dir, out, "p.txt");
		assertEquals("kept", out.toString());
		// The client's own path-addressed delete removes it, so a later download throws
		// FileStorageException.
		client.fendetorDeleteFile(BUCKET, dir, "p.txt");
		try {
			client.fendetorDownloadFile(BUCKET, dir, new ByteArrayOutputStream(), "p.txt");
			fail("a deleted file downloads");
		} catch (FileStorageException e) {
			// expected
		}
	}

	@Test
	public void queries() {
		DocumentFileExt ext = new DocumentFileExt();
		// The keyword carries the bucket name, so the condition matches only this run's file and
		// index 0 is that file.
		ext.setKeyword("kw-" + BUCKET);
		FileHeader header = upload("query.txt", "q", false, ext);
		IFileTransfer transfer = client.getFileTransfer(BUCKET);
		assertEquals("query.txt", client.getFileName(BUCKET, header.getPath()));
		assertEquals(header.getPath(), transfer.queryHeader(header.getPath())[0].getPath());
		DocumentFileExt condition = new DocumentFileExt();
		condition.setKeyword("kw-" + BUCKET);
		assertEquals(header.getPath(), transfer.queryHeaders(condition)[0].getPath());
		FileHeaderCombineModel[] models = transfer.queryHeaderCombModel(header.getPath());
		assertEquals("kw-" + BUCKET, ((DocumentFileExt) models[0].getExtVos()[0]).getKeyword());
		assertEquals(1, transfer.queryHeaderCombModel(condition).length);
		assertEquals(1, transfer.queryExtProps(header).length);
		QueryParams params = new QueryParams();
		// The name that was never uploaded adds nothing, so the page holds one header.
		params.setFileNames(new String[] { "query.txt", "none.txt" });
		// Arguments are page index 0, page size 10, sort field "name" and the flag false.
		FileHeaderCollection page = transfer.queryHeaders(params, 0, 10, "name", false);
		assertEquals(1, page.getSize());
		assertEquals(header.getPath(), page.getDisplayHeaders()[0].getPath());
		assertTrue(transfer.exist(header.getPath()));
		assertFalse(transfer.exist("no-such-path"));
	}

	@Test
	public void pagedQueryOrdersAndPages() {
		// A separate bucket holds exactly the three files below, so totals do not depend on the
		// other tests.
		String bucket = BUCKET + "p";
		for (String name : new String[] { "b.txt", "c.txt", "a.txt" }) {
			client.uploadFile(bucket, name, in(name), false);
		}
		QueryParams params = new QueryParams();
		// Setting the module to the bucket limits the query to it.
		params.setModule(bucket);
		// Sorted by name with false, the order is a, b, c; page index 1 with page size 2 skips a
		// and b, so the page holds only "c.txt" while getSize still reports all 3 matches.
		FileHeaderCollection page = client.getFileTransfer(bucket).queryHeaders(params, 1, 2, "name", false);
		assertEquals(3, page.getSize());
		assertEquals(1, page.getDisplayHeaders().length);
		assertEquals("c.txt", page.getDisplayHeaders()[0].getName());
	}

	@Test
	public void copyRenameAndOtherBucket() {
		FileHeader header = upload("src.txt", "content", false);
		IFileTransfer transfer = client.getFileTransfer(BUCKET);
		FileHeader copy = transfer.copy(header.getPath(), "copy.txt");
		assertEquals("copy.txt", copy.getName());
		assertEquals("content", read(copy.getPath()));
		// Copying into BUCKET + "x" puts the copy in another bucket, and the download must name
		// that bucket.
		FileHeader other = transfer.copy(header.getPath(), BUCKET + "x", "other.txt");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		client.downloadByFilePath(BUCKET + "x", other.getPath(), out);
		assertEquals("content", out.toString());
		// rename changes the recorded name but not the path, so the same path still resolves.
		transfer.rename(header.getPath(), "moved.txt");
		assertEquals("moved.txt", client.getFileName(BUCKET, header.getPath()));
		client.deleteFile(BUCKET, header.getPath());
		// The copy is independent of the source, so deleting the source leaves it readable.
		assertEquals("content", read(copy.getPath()));
	}

	@Test
	public void imageThumbnails() throws IOException {
		// An all-black 40 by 20 image encoded as PNG, just to give the server real image bytes.
		BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		FileHeader header = client.uploadFile(BUCKET, "pic.png", new ByteArrayInputStream(png.toByteArray()), false);
		FileHeader text = upload("notimage.txt", "x", false);
		// queryImageThumbnails takes no bucket argument, so the client's bucket is set first.
		client.setbucket(BUCKET);
		ImageThumbnail[] thumbs = client.queryImageThumbnails(10, 5, new String[] { header.getPath(), text.getPath() });
		// The text file yields no thumbnail, leaving one entry for the two paths.
		assertEquals(1, thumbs.length);
		assertEquals(10, thumbs[0].getThumbnail().getImage().getWidth());
		assertEquals(5, thumbs[0].getThumbnail().getImage().getHeight());
	}

	@Test
	public void pathAddressedDownloadInTheGivenBucket() {
		assertTrue(client.fendetorUploadFile(BUCKET + "f", "f.txt", in("f"), false, "/d"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The transfer belongs to BUCKET, yet the file is read from BUCKET + "f": the bucket
		// argument decides where the download looks.
		client.getFileTransfer(BUCKET).fendetorDownload(BUCKET + "f", "/d", out, "f.txt");
		assertEquals("f", out.toString());
	}

	/** obs is mapped to the REST store */
	@Test
	public void obsIsTheRestStore() throws Exception {
		// The store type is a server setting, and the transfer class follows it on this call.
		TestServer.setting("ufs.config.base.storetype", "obs");
		try {
			assertTrue(client.getFileTransfer(BUCKET) instanceof RestFileTransfer);
		} finally {
			// Restores the disk store so later tests get the same transfer type as before.
			TestServer.setting("ufs.config.base.storetype", "disk");
		}
	}

	@Test
	public void explicitHostAndPort() {
		// A transfer built from an explicit host and port reaches the same server, since the
		// default client then reads the file back.
		FileHeader header = client.getFileTransfer("localhost", String.valueOf(port), BUCKET)
				.upload(BUCKET, "hp.txt", in("hp"), false, 0);
		assertEquals("hp", read(header.getPath()));
	}

	@Test
	public void errorPaths() {
		try {
			// A path that was never uploaded makes the download throw FileStorageException.
			read("missing-path");
			fail("a missing file downloads");
		} catch (FileStorageException e) {
			// expected
		}
		try {
			// An empty file name is rejected.
			upload("", "x", false);
			fail("an empty name uploads");
		} catch (FileStorageException e) {
			// expected
		}
		FileHeader header = upload("bad.txt", "x", false);
		try {
			// Version numbers start at 1, so version 0 is rejected.
			client.getFileTransfer(BUCKET).download(new FileVersion(header.getPath(), 0), new ByteArrayOutputStream());
			fail("version 0 downloads");
		} catch (FileStorageException e) {
			// expected
		}
		try {
			// The file has only version 1, so version 5 is rejected.
			client.getFileTransfer(BUCKET).download(new FileVersion(header.getPath(), 5), new ByteArrayOutputStream());
			fail("a missing version downloads");
		} catch (FileStorageException e) {
			// expected
		}
		try {
			client.getFileTransfer(BUCKET).copy("missing-path", "c.txt");
			fail("a missing file copies");
		} catch (FileStorageException e) {
			// expected
		}
		// queryHeader with no paths returns an empty array.
		assertArrayEquals(new FileHeader[0], client.getFileTransfer(BUCKET).queryHeader());
	}
}
