/*
 * Drives the static DocumentCenter API through one ordered scenario: create a document from a file
 * in a temp directory, add versions from a file and from a stream, download a range, override,
 * download to files and into a directory, open, and delete. Each step depends on the state the
 * previous steps left, so the order matters. The checks go through FsServiceUtil and
 * FileStorageClient in the bucket "default", which shows where DocumentCenter stores its files.
 */
package uap.pub.fs.docCenter;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import uap.pub.fs.TestServer;
import uap.pub.fs.client.FileStorageClient;
import uap.pub.fs.domain.ext.FileStorageExtPackage;
import uap.pub.fs.util.FsServiceUtil;

/**
 * The legacy document-center API over the file storage client.
 */
public class DocumentCenterTest {

	@BeforeClass
	public static void start() throws Exception {
		// The port is not needed here, since DocumentCenter reaches the server through its own
		// client.
		TestServer.start();
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	private static String download(String path) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DocumentCenter.downloadByFilePK(path, out);
		return out.toString();
	}

	@Test
	public void everyCall() throws Exception {
		File dir = Files.createTempDirectory("dcapi").toFile();
		// getFile gives the file named v1.txt inside dir, and createFile later reads that same
		// name from dir.
		Files.write(DocumentCenter.getFile(dir.getPath(), "v1.txt").toPath(), "one".getBytes());
		Files.write(new File(dir, "v2.txt").toPath(), "two".getBytes());
		String path = DocumentCenter.createFile("cat", "doc.txt", "desc", "subj", "kw", "bt", "bi", dir.getPath(), "v1.txt");
		FileStorageExtPackage[] ext = FsServiceUtil.getFsService().queryExtProps("default", path);
		// The first createFile argument is stored as the pk_category extension property.
		assertEquals("cat", ext[0].getValues().get("pk_category"));

		DocumentCenter.uploadFile(path, dir.getPath(), "v2.txt");
		// A new version made from v2.txt becomes what a plain download returns.
		assertEquals("two", download(path));
		DocumentCenter.uploadFile(path, dir.getPath(), "v3.txt", new ByteArrayInputStream("three".getBytes()));
		// A version taken from a stream adds a third version, under the name v3.txt.
		assertEquals(3, FsServiceUtil.getFsService().queryVersions("default", path).length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DocumentCenter.downloadByFilePK("0", path, out, 2);
		// Reading from offset 2 to the end of "three" gives "ree".
		assertEquals("ree", out.toString());

		DocumentCenter.overrideByFilePK("0", path, dir.getPath(), "v1.txt");
		DocumentCenter.downloadByFilePK(path, dir.getPath(), "got.txt");
		// The override wrote v1.txt's content, so the file saved as got.txt holds "one".
		assertEquals("one", read(new File(dir, "got.txt")));

		String other = DocumentCenter.createFile("cat", "other.txt", null, null, null, null, null, dir.getPath(),
				new ByteArrayInputStream("other".getBytes()));
		File into = new File(dir, "all");
		DocumentCenter.downloadByFilePKs(new String[] { path, other }, into.getPath());
		// Batch download writes each document into the directory under its stored name.
		assertEquals("one", read(new File(into, "doc.txt")));
		assertEquals("other", read(new File(into, "other.txt")));

		// A name unique to this run, so the file checked in the temp directory can only come from
		// this call.
		String name = "open" + System.nanoTime() + ".txt";
		String opened = DocumentCenter.createFile("cat", name, null, null, null, null, null, dir.getPath(),
				new ByteArrayInputStream("open me".getBytes()));
		try {
			DocumentCenter.openFileDirectly(opened);
		} catch (UnsupportedOperationException | IOException noDesktop) {
			// the file is fetched before the desktop is asked for
		}
		// The file sits in java.io.tmpdir under its stored name whether or not a desktop could
		// open it.
		assertEquals("open me", read(new File(System.getProperty("java.io.tmpdir"), name)));

		DocumentCenter.deleteFile("0", path);
		DocumentCenter.deleteFileArray(new String[] { other });
		// Both delete forms remove the whole document.
		assertFalse(FileStorageClient.getInstance().getFileTransfer("default").exist(path));
		assertFalse(FileStorageClient.getInstance().getFileTransfer("default").exist(other));
	}
}
