/*
 * Exercises FileStorageUtil's zip helpers for bytes and files, its range and AES stream wrappers,
 * and its file-name check, all over one fixed 5000-byte pattern. The range and decryption cases
 * read through a stream that returns at most 100 bytes per read, so code that assumes one read
 * fills its buffer fails here. Zip files are written in a JUnit temporary folder that is removed
 * after each test.
 */
package uap.pub.fs.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.Key;
import java.util.Arrays;
import java.util.zip.ZipOutputStream;

import javax.crypto.KeyGenerator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uap.pub.fs.exception.FileStorageException;

public class FileStorageUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each byte is i*7 cut to 8 bits, so DATA[37] is 259 mod 256 = 3; because 7 is odd, every 256
	 * bytes run through all byte values.
	 */
	private static final byte[] DATA = new byte[5000];
	static {
		for (int i = 0; i < DATA.length; i++) {
			DATA[i] = (byte) (i * 7);
		}
	}

	@Test
	public void zipUnzipAndCopy() throws Exception {
		assertArrayEquals(DATA, FileStorageUtil.unzipBytes(FileStorageUtil.zipBytes("a.bin", DATA)));
		try {
			// An entry named "../a.bin" must be refused with FileStorageException; fail is reached
			// only if unzipping accepts it.
			FileStorageUtil.unzipBytes(FileStorageUtil.zipBytes("../a.bin", DATA));
			fail("zip slip");
		} catch (FileStorageException e) {
			// refused
		}
		File zip = tmp.newFile("a.zip");
		// zipFile returns the count of uncompressed bytes written, here all 5000.
		assertEquals(DATA.length, FileStorageUtil.zipFile("a.bin", new ByteArrayInputStream(DATA), zip));
		assertArrayEquals(DATA, FileStorageUtil.stream2Bytes(FileStorageUtil.unZipFile(zip)));
		File copy = new File(tmp.getRoot(), "sub/b.zip");
		// The target's sub folder does not exist yet; the copy is later read back through the
		// entry name "b.bin" given here with the flag true.
		FileStorageUtil.copyFile(zip.getPath(), copy.getPath(), "b.bin", true);
		assertArrayEquals(DATA, FileStorageUtil.stream2Bytes(FileStorageUtil.unZipFile("b.bin", copy.getPath())));
		// With a null name and the flag false, the copy must be byte for byte the source archive.
		FileStorageUtil.copyFile(zip, copy, null, false);
		assertArrayEquals(Files.readAllBytes(zip.toPath()), Files.readAllBytes(copy.toPath()));
		// an archive without entries has empty content
		new ZipOutputStream(new FileOutputStream(zip)).close();
		assertEquals(0, FileStorageUtil.stream2Bytes(FileStorageUtil.unZipFile(zip)).length);
	}

	@Test
	public void rangeAndCryptoOverShortReads() throws Exception {
		// Both bounds are inclusive: 10 to 4809 yields 4800 bytes, the same as copyOfRange(10,
		// 4810).
		assertArrayEquals(Arrays.copyOfRange(DATA, 10, 4810),
				FileStorageUtil.stream2Bytes(FileStorageUtil.skipInputStream(10, 4809, trickle(DATA))));
		// Equal start and end yield exactly one byte.
		assertArrayEquals(new byte[] { DATA[7] },
				FileStorageUtil.stream2Bytes(FileStorageUtil.skipInputStream(7, 7, trickle(DATA))));
		// an end of 0 reads to the end
		assertArrayEquals(Arrays.copyOfRange(DATA, 10, DATA.length),
				FileStorageUtil.stream2Bytes(FileStorageUtil.skipInputStream(10, 0, trickle(DATA))));
		Key key = KeyGenerator.getInstance("AES").generateKey();
		InputStream crypted = FileStorageUtil.encrypt(new ByteArrayInputStream(DATA), key);
		// The ciphertext is buffered and then served again in 100-byte reads, so decryption sees
		// short reads.
		InputStream cryptedTrickle = trickle(FileStorageUtil.stream2Bytes(crypted));
		assertArrayEquals(DATA, FileStorageUtil.stream2Bytes(FileStorageUtil.decrypt(cryptedTrickle, key)));
	}

	@Test
	public void fileNames() {
		// Directory parts are stripped and a space inside the name is kept.
		assertEquals("a b.txt", FileStorageUtil.validateFileName("dir/sub/a b.txt"));
		// Each of these must be refused: empty, a trailing dot, a leading space, an asterisk and a
		// less-than sign.
		for (String bad : new String[] { "", "a.", " a.txt", "a*b.txt", "a<b" }) {
			try {
				FileStorageUtil.validateFileName(bad);
				fail(bad);
			} catch (FileStorageException e) {
				// refused
			}
		}
	}

	/** A stream that hands out at most 100 bytes a read, as a socket may. */
	private static InputStream trickle(byte[] data) {
		return new FilterInputStream(new ByteArrayInputStream(data)) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				// Caps every request at 100 bytes; a shorter answer is still a valid read.
				return super.read(b, off, Math.min(len, 100));
			}
		};
	}
}
