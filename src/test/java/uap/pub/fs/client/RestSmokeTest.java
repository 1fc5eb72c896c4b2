package uap.pub.fs.client;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import uap.pub.fs.TestServer;
import uap.pub.fs.domain.basic.FileHeader;

public class RestSmokeTest {
	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	@Test
	public void uploadDownload() {
		FileStorageClient client = FileStorageClient.getInstance();
		FileHeader h = client.uploadFile("default", "a.txt", new ByteArrayInputStream("hello".getBytes()), false);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		client.downloadByFilePath("default", h.getPath(), out);
		assertEquals("hello", out.toString());
		out = new ByteArrayOutputStream();
		client.downloadByFilePath("default", h.getPath(), out, 1, 3);
		assertEquals("ell", out.toString());
		assertEquals("a.txt", client.getFileName("default", h.getPath()));
		client.deleteFile("default", h.getPath());
	}
}
