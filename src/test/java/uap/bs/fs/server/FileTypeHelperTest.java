/*
 * Checks FileTypeHelper.getContentType as the build loads it, then from copies of its class and
 * mime.properties placed under a path containing a space and inside a jar. contentType defines a
 * fresh copy of the class through a URLClassLoader that looks in the given root first. That copy
 * therefore reads mime.properties from the root under test and not from the build's classes.
 */
package uap.bs.fs.server;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/**
 * MIME lookup over the shipped UTF-16 mime.properties, from the build's classes, from a folder
 * whose name holds a space, and from a jar.
 */
public class FileTypeHelperTest {

	/**
	 * These are the two files copied next to each other into both the folder and the jar.
	 */
	private static final String[] FILES = { "FileTypeHelper.class", "mime.properties" };

	@Test
	public void contentTypeFromClassesFolderSpacedFolderAndJar() throws Exception {
		// Upper-case extensions such as PDF and XLS are looked up as well.
		assertEquals("application/pdf", FileTypeHelper.getContentType("PDF"));
		// An empty extension gives an empty string, while an unknown one gives null.
		assertEquals("", FileTypeHelper.getContentType(""));
		assertEquals(null, FileTypeHelper.getContentType("nosuchext"));

		// Finds the build's classes folder from the place where mime.properties resolved, which is
		// the same folder as FileTypeHelper.class.
		File classes = new File(FileTypeHelper.class.getResource("mime.properties").toURI()).getParentFile();
		File spaced = new File("target/mime test/classes");
		File folder = new File(spaced, "uap/bs/fs/server");
		// mkdirs builds the package folders, and REPLACE_EXISTING lets reruns overwrite the
		// earlier copies.
		folder.mkdirs();
		File jar = new File("target/mime test/mime.jar");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar))) {
			for (String name : FILES) {
				Files.copy(new File(classes, name).toPath(), new File(folder, name).toPath(),
						java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				// Entry names repeat the package path, so the jar root resolves the class and the
				// resource just as the folder root does.
				zip.putNextEntry(new ZipEntry("uap/bs/fs/server/" + name));
				Files.copy(new File(classes, name).toPath(), zip);
			}
		}
		assertEquals("text/plain", contentType(spaced.getAbsoluteFile().toURI().toURL(), "txt"));
		assertEquals("application/vnd.ms-excel", contentType(jar.getAbsoluteFile().toURI().toURL(), "XLS"));
	}

	/** Loads a fresh FileTypeHelper, and its mime.properties, from root alone. */
	private static Object contentType(URL root, String ext) throws Exception {
		final String name = FileTypeHelper.class.getName();
		// The parent is the build's loader, which supplies every other class. The two overrides
		// below reverse the usual parent-first order for FileTypeHelper and for resources.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { root }, FileTypeHelper.class.getClassLoader()) {
			@Override
			protected Class<?> loadClass(String cls, boolean resolve) throws ClassNotFoundException {
				synchronized (getClassLoadingLock(cls)) {
					Class<?> c = findLoadedClass(cls);
					// Only FileTypeHelper itself is defined from root. A class that is already
					// loaded is returned, so a repeated request never defines it a second time.
					return c != null ? c : cls.equals(name) ? findClass(cls) : super.loadClass(cls, resolve);
				}
			}

			@Override
			public URL getResource(String res) {
				// A resource found in root wins, so the fresh class reads the copied
				// mime.properties. Anything else falls back to the parent's lookup.
				URL url = findResource(res);
				return url != null ? url : super.getResource(res);
			}
		}) {
			Class<?> helper = loader.loadClass(name);
			// Proves that the class came from root and not from the parent loader.
			assertEquals(loader, helper.getClassLoader());
			return helper.getMethod("getContentType", String.class).invoke(null, ext);
		}
	}
}
