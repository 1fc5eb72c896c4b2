/*
 * Checks that ConfFileWriter.updateConFile rewrites a properties-style file in place. Every line
 * of the exact key is removed, and the new values are written one line each where the key's last
 * definition stood. A name that only begins longer keys leaves the file untouched and makes the
 * call return false.
 */
package uap.bs.fs.framework.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfFileWriterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void updatesTheExactKeyAtItsLastDefinition() throws Exception {
		File file = tmp.newFile("conf.properties");
		// The key a.bc begins with a.b, and the expected text after the update shows that line
		// stays as it was.
		Files.write(file.toPath(), "a.bc=1\na.b=2\n# note\na.b=3\n".getBytes(StandardCharsets.UTF_8));
		ConfFileWriter writer = new ConfFileWriter(file.getPath());
		assertTrue(writer.updateConFile("a.b", new String[] { "x", "y" }));
		assertEquals("a.bc=1\n# note\na.b=x\na.b=y\n", read(file));
		// The two lines written by the first update now count as two definitions of a.b, and both
		// give way to the single z line.
		assertTrue(writer.updateConFile("a.b", new String[] { "z" }));
		assertEquals("a.bc=1\n# note\na.b=z\n", read(file));
		// only longer keys hold the name: nothing to update
		assertFalse(writer.updateConFile("a", new String[] { "q" }));
		assertEquals("a.bc=1\n# note\na.b=z\n", read(file));
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
