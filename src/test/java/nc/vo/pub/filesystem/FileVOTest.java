/*
 * Exercises NCFileVO path parsing and editing, the sorting of NCFileNode children, FileTypeConst
 * lookups, the default repeated-name handler, and the attachment download, which either copies the
 * bytes or reports a missing file as a BusinessException.
 */
package nc.vo.pub.filesystem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import nc.bs.pub.filesystem.DefaultRepeatedNameHandler;
import nc.pub.attachment.config.DownloadAttachmentTestImp;
import nc.vo.pub.BusinessException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Path operations of NCFileVO, the order of NCFileNode children, FileTypeConst, the default
 * repeated-name handler and the attachment download.
 */
public class FileVOTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void pathsTreeTypesAndDownload() throws Exception {
		// The leading slash is dropped and spaces around each path segment are trimmed, so "/root/
		// a /b.txt" becomes "root/a/b.txt".
		NCFileVO vo = new NCFileVO("/root/ a /b.txt");
		assertEquals("root/a/b.txt", vo.getFullPath());
		assertEquals("root/a", vo.getParentpath());
		assertEquals("a", vo.getParentName());
		assertEquals("root", vo.getParentParentPath());
		// The clone is independent: renaming it and moving it under x/y leave vo's name as
		// "b.txt".
		NCFileVO copy = vo.clone();
		copy.reName("c.txt");
		// changeParent swaps the old parent prefix "root/a" for "x/y" and keeps the name.
		copy.changeParent(new NCFileVO("root/a"), new NCFileVO("x/y"));
		assertEquals("x/y/c.txt", copy.getFullPath());
		assertEquals("b.txt", vo.getName());
		try {
			// A name that contains a slash is refused with a RuntimeException.
			vo.reName("d/e");
			fail("a name with a slash");
		} catch (RuntimeException e) {
			// refused
		}
		vo.setIsdoc("Z");
		assertTrue(vo.isFs());
		// The store type lookup ignores case ("z" gives the same result as "Z"), and null maps to
		// STORE_TYPE_1.
		assertEquals(FileTypeConst.STORE_TYPE_2, FileTypeConst.getAttachMentStoreType("z"));
		assertEquals(FileTypeConst.STORE_TYPE_1, FileTypeConst.getAttachMentStoreType(null));
		assertEquals(FileTypeConst.STORE_TYPE_3, FileTypeConst.getAttachMentStoreType("O"));
		// The type comes from the last extension only, regardless of case: ".JPEG" is an image,
		// while "a.jpg.txt" is not.
		assertEquals(FileTypeConst.IMAGE, FileTypeConst.getFileTypeByFileName("a.b.JPEG"));
		assertEquals(FileTypeConst.OTHER, FileTypeConst.getFileTypeByFileName("a.jpg.txt"));
		assertEquals("copy of a.txt", new DefaultRepeatedNameHandler().getNewName("a.txt"));

		NCFileNode root = new NCFileNode("r");
		// A leading "+" marks a folder. The resulting order "czab" shows folders placed before
		// files, with each group sorted by name.
		for (String name : new String[] { "b", "+z", "a", "+c" }) {
			NCFileNode node = new NCFileNode(name.replace("+", ""));
			node.setFolder(name.startsWith("+"));
			root.add(node);
		}
		StringBuilder order = new StringBuilder();
		for (int i = 0; i < root.getChildCount(); i++) {
			order.append(((NCFileNode) root.getChildAt(i)).getName());
		}
		assertEquals("czab", order.toString());
		// A child's full path joins its parent's name and its own.
		assertEquals("r/c", ((NCFileNode) root.getChildAt(0)).getFullPath());

		File file = tmp.newFile("att.bin");
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new DownloadAttachmentTestImp().downloadSelectAttachmentFiles(file.getPath(), out);
		assertArrayEquals(new byte[] { 1, 2, 3 }, out.toByteArray());
		try {
			// A missing file raises a BusinessException instead of writing nothing.
			new DownloadAttachmentTestImp().downloadSelectAttachmentFiles(new File(tmp.getRoot(), "gone.bin").getPath(), out);
			fail("a missing file");
		} catch (BusinessException e) {
			// reported to the caller
		}
	}
}
