/*
 * Tests NCCFileService's path-and-name file calls: upload from a stream or a local file, listing a
 * folder, download, delete and condition queries. It also covers the helpers that copy folders
 * under a temporary nc.home, and FileCountMathCommand's stack protocol. All paths live under ROOT,
 * so each run works in its own folders; the copy test moves a file with the client's
 * fendetorCopyFile after setting the bucket.
 */
package fendetor.fs.fileservice;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Stack;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import fendetor.fs.fileservice.vo.NCCFsFileVo;
import uap.pub.fs.TestServer;
import uap.pub.fs.client.FileStorageClient;

public class NCCFileServiceTest {

	/**
	 * The millisecond suffix gives each run a fresh root, so files left by earlier runs do not
	 * change the counts and listings asserted below.
	 */
	private static final String ROOT = "/nccfs" + System.currentTimeMillis();

	private static final NCCFileService SERVICE = NCCFileService.getInstance();

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	private static String upload(String path, String name, String text) throws Exception {
		return SERVICE.uploadFile(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), path, name);
	}

	private static String names(NCCFsFileVo[] files) {
		StringBuilder names = new StringBuilder();
		for (NCCFsFileVo file : files) {
			names.append(file.getFilename()).append(' ');
		}
		return names.toString().trim();
	}

	@Test
	public void uploadQueryDownloadMoveDelete() throws Exception {
		String a = ROOT + "/a", b = ROOT + "/b";
		File local = Files.createTempDirectory("nccfs").toFile();
		FileUtils.writeStringToFile(new File(local, "one.txt"), "first", StandardCharsets.UTF_8);
		// With a trailing slash on the target folder, the returned path still has a single slash
		// before the name.
		assertEquals(a + "/one.txt", SERVICE.uploadFile(local.getPath(), "one.txt", a + "/"));
		assertEquals(a + "/two.txt", upload(a, "two.txt", "second"));
		// A folder given without its leading slash is stored under the same rooted path, "/…/b".
		assertEquals(b + "/three.txt", upload(b.substring(1), "three.txt", "third"));
		// The folder listing names one.txt before two.txt.
		assertEquals("one.txt two.txt", names(SERVICE.queryFilesByPath(a)));
		assertEquals("three.txt", names(SERVICE.queryFilesByPath(b)));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(SERVICE.downloadFile(a, "two.txt", out));
		assertEquals("second", out.toString("UTF-8"));

		FileStorageClient client = FileStorageClient.getInstance();
		// This bucket is where NCCFileService's files live, and fendetorCopyFile uses the bucket
		// set on the client.
		client.setbucket("ncccloudfs_tmp");
		// one.txt disappears from a, so the copy moves the file.
		client.fendetorCopyFile(a, b, "one.txt");
		assertEquals("two.txt", names(SERVICE.queryFilesByPath(a)));
		out = new ByteArrayOutputStream();
		SERVICE.downloadFile(b, "one.txt", out);
		assertEquals("first", out.toString("UTF-8"));

		assertTrue(SERVICE.deleteFile(b, "three.txt"));
		assertEquals("one.txt", names(SERVICE.queryFilesByPath(b)));
		// The condition is a where-clause fragment, here including its own order by, and it spans
		// both folders.
		assertEquals("one.txt two.txt",
				names(SERVICE.queryFilesByCondition("filepath in ('" + a + "', '" + b + "') order by filename")));
		FileUtils.deleteQuietly(local);
	}

	/** The old helpers on a new NC home; folder names with a dot stay folders, file names without one stay files. */
	@Test
	public void deprecatedLocalHelpers() throws Exception {
		// nc.home is saved here and restored in finally, so later tests see the original value
		// even if an assertion fails.
		String old = System.getProperty("nc.home");
		File tmp = Files.createTempDirectory("nccfs").toFile();
		File home = new File(tmp, "nc.home");
		System.setProperty("nc.home", home.getPath());
		try {
			File source = new File(tmp, "up.txt");
			FileUtils.writeStringToFile(source, "local", StandardCharsets.UTF_8);
			// A backslash path and a folder name with a dot ("v1.0") are still treated as folders.
			assertTrue(SERVICE.uploadToFtp(source.getPath(), ROOT.substring(1) + "\\v1.0", "up.txt"));
			upload(ROOT + "/v1.0", "more.txt", "more");
			// LICENSE has no dot but must still be copied as a file, not created as a folder.
			upload(ROOT + "/v1.0", "LICENSE", "no dot");

			// Downloading a folder with no file name copies every file under nc.home at the same
			// relative path and returns an empty string; a folder with no files returns a message
			// instead.
			assertEquals("", SERVICE.downloadFile(ROOT.substring(1) + "\\v1.0", null));
			File copy = new File(home, ROOT + "/v1.0/up.txt");
			assertEquals("local", FileUtils.readFileToString(copy, StandardCharsets.UTF_8));
			assertEquals("more", FileUtils.readFileToString(new File(home, ROOT + "/v1.0/more.txt"), StandardCharsets.UTF_8));
			assertEquals("no dot", FileUtils.readFileToString(new File(home, ROOT + "/v1.0/LICENSE"), StandardCharsets.UTF_8));
			assertEquals("文件夹不存在", SERVICE.downloadFile(ROOT.substring(1) + "\\none", null));

			File temp = new File(home, "NCCUnloadFileTemp/sub/t.txt");
			// judeFileExists creates the missing parent folders and the file itself.
			SERVICE.judeFileExists(temp);
			assertTrue(temp.isFile());
			SERVICE.deleteTempFile(copy.getPath());
			assertFalse(copy.exists());
			// deleteTempFile removes the given file and also the NCCUnloadFileTemp folder.
			assertFalse(new File(home, "NCCUnloadFileTemp").exists());
		} finally {
			if (old == null) {
				System.clearProperty("nc.home");
			} else {
				System.setProperty("nc.home", old);
			}
			FileUtils.deleteQuietly(tmp);
		}
	}

	@Test
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void accessorymath() throws Exception {
		String m1 = ROOT + "/m1", m2 = ROOT + "/m2";
		upload(m1, "x.txt", "x");
		upload(m1, "y.txt", "y");
		upload(m2, "z.txt", "z");
		// The count of m2 is read rather than assumed, and the expected strings are built from
		// these counts.
		int n1 = SERVICE.queryFilesByPath(m1).length, n2 = SERVICE.queryFilesByPath(m2).length;
		assertEquals(2, n1);

		// The command pops a path and pushes "count,path"; given a list, it pushes a list of such
		// strings in the same order.
		Stack stack = new Stack();
		stack.push(m1);
		new FileCountMathCommand().run(stack);
		assertEquals(n1 + "," + m1, stack.pop());

		stack.push(Arrays.asList(m1, m2));
		new FileCountMathCommand().run(stack);
		assertEquals(Arrays.asList(n1 + "," + m1, n2 + "," + m2), stack.pop());
	}

	@Test
	public void missingFileAndEmptyPath() throws Exception {
		// Deleting a file that does not exist returns false instead of throwing.
		assertFalse(SERVICE.deleteFile(ROOT + "/none", "none.txt"));
		try {
			upload("", "e.txt", "e");
			fail("empty path accepted");
		} catch (Exception e) {
			// Both an empty upload folder and an empty query folder are refused with a message
			// containing "param has empty".
			assertTrue(e.getMessage().contains("param has empty"));
		}
		try {
			SERVICE.queryFilesByPath("");
			fail("empty path accepted");
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("param has empty"));
		}
	}
}
