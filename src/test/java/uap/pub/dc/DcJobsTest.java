/*
 * Tests the document center against the embedded file server. It covers migrating file rows,
 * version rows and content into the file server over REST and over FTP, the download servlet,
 * server-to-server downloads, and store views reading from the database, a local folder and FTP.
 * setUp seeds three files with versions under a fixed timestamp and a per-run key suffix, and
 * starts an Apache FtpServer with user dc. Tests share these seeded rows, and migrateOverRest
 * counts them. tearDown deletes the bulk rows of the paging check and stops the FTP server.
 */
package uap.pub.dc;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import nc.bs.dao.BaseDAO;
import nc.jdbc.framework.SQLParameter;
import nc.jdbc.framework.processor.ColumnProcessor;
import nc.vo.pub.lang.UFDateTime;

import org.apache.commons.io.IOUtils;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import uap.pub.dc.file.core.FileExistOperMode;
import uap.pub.dc.file.core.FileStoreConfParser;
import uap.pub.dc.file.core.FileStoreViewGenerator;
import uap.pub.dc.file.core.IFileStoreView;
import uap.pub.dc.file.upload.FileUploadConf;
import uap.pub.dc.fileSystem.FileVO;
import uap.pub.dc.fileSystem.NetworkPeristence;
import uap.pub.dc.fileSystem.PersistenceFactory;
import uap.pub.dc.transfer.DocumentStoreConfige;
import uap.pub.dc.transfer.FtpDcTransfer;
import uap.pub.dc.transfer.RestDcTransfer;
import uap.pub.dc.util.NCServer;
import uap.pub.dc.vo.FileVersionVO;
import uap.pub.dc.vo.NCFileVO;
import uap.pub.fs.TestServer;
import uap.pub.fs.client.FileStorageClient;
import uap.pub.fs.docCenter.DcUpdateToFs;
import uap.pub.fs.domain.basic.FileBody;
import uap.pub.fs.domain.basic.FileVersion;
import uap.pub.fs.exception.FileStorageException;
import uap.pub.fs.util.FsServiceUtil;

/**
 * The document center: migration (over REST and FTP), its download servlet, its store views.
 */
public class DcJobsTest {

	/**
	 * Every seeded row carries this ts. setUp first deletes rows that already have it, and
	 * migrateOverRest selects rows through a window around it.
	 */
	private static final String TS = "2001-02-03 12:00:00";

	/**
	 * Eight characters of a UUID keep this run's primary keys apart from rows left by other runs.
	 */
	private static final String RUN = UUID.randomUUID().toString().substring(0, 8);

	private static int port;

	private static FtpServer ftpServer;

	private static File ftpHome;

	private static int ftpPort;

	@BeforeClass
	public static void setUp() throws Exception {
		port = TestServer.start();
		SQLParameter ts = new SQLParameter();
		ts.addParam(TS);
		// Clears rows that earlier runs left under the same timestamp, together with content under
		// /dc/dc, before new rows are seeded.
		new BaseDAO().executeUpdate("delete from sm_document_file where ts = ?", ts);
		new BaseDAO().executeUpdate("delete from sm_document_version where ts = ?", ts);
		new BaseDAO().executeUpdate("delete from sm_document_content where realpath like '/dc/dc%'", null);
		// A and B sort before the files of the paging check, C after them
		addFile("dcA" + RUN, "a.txt", "A1", "A2");
		addFile("dcB" + RUN, "b.txt", "B1", "B2");
		addFile("dcZ" + RUN, "c.txt", "C1");
		ftpHome = Files.createTempDirectory("dcftp").toFile();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		// Port 0 lets the system choose a free port, and the real port is read back after start.
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName("dc");
		user.setPassword("dc");
		user.setHomeDirectory(ftpHome.getPath());
		// WritePermission lets the dc user store files, which migrateOverFtp and the FTP store
		// view rely on.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		users.save(user);
		factory.setUserManager(users);
		ftpServer = factory.createServer();
		ftpServer.start();
		ftpPort = factory.getListener("default").getPort();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		SQLParameter ts = new SQLParameter();
		ts.addParam(TS);
		new BaseDAO().executeUpdate("delete from sm_document_file where ts = ? and pk_file like 'dcM%'", ts);
		ftpServer.stop();
	}

	/**
	 * Inserts one file row and then one version row per content, numbered from 1, each with the
	 * real path /dc/<pk>/<n>. Each content is written to the configured document store,
	 * overwriting any earlier copy. For a.txt with A1 and A2 this gives version <pk>_1 at
	 * /dc/<pk>/1 holding A1 and version _2 at /2 holding A2.
	 */
	private static void addFile(String pk, String name, String... contents) throws Exception {
		NCFileVO file = new NCFileVO();
		file.setPk_file(pk);
		file.setFilename(name);
		file.setPk_category("cat1");
		file.setTs(new UFDateTime(TS));
		new BaseDAO().insertVO(file);
		IFileStoreView store = FileStoreViewGenerator.generatorFileStoreView(DocumentStoreConfige.getInstance().getFsConf());
		for (int i = 1; i <= contents.length; i++) {
			FileVersionVO version = new FileVersionVO();
			version.setPk_version(pk + "_" + i);
			version.setPk_file(pk);
			version.setVersionno(i);
			version.setFilename(name);
			version.setRealpath("/dc/" + pk + "/" + i);
			version.setTs(new UFDateTime(TS));
			new BaseDAO().insertVO(version);
			store.writeFile(new ByteArrayInputStream(contents[i - 1].getBytes()), version.getRealpath(),
					FileExistOperMode.FILE_EXIST_OVERWIRT);
		}
	}

	/**
	 * Version 0 asks for the current content by path. Any other number reads that version through
	 * the bucket's transfer.
	 */
	private static String download(String path, int version) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (version == 0) {
			FileStorageClient.getInstance().downloadByFilePath("documentroot", path, out);
		} else {
			FileStorageClient.getInstance().getFileTransfer("documentroot").download(new FileVersion(path, version), out);
		}
		return out.toString();
	}

	/**
	 * Counts the header rows that the file server keeps for the path in the documentroot module.
	 */
	private static int headers(String path) throws Exception {
		SQLParameter param = new SQLParameter();
		param.addParam(path);
		return ((Number) new BaseDAO().executeQuery("select count(*) from bap_fs_header where module = 'documentroot' and path = ?",
				param, new ColumnProcessor())).intValue();
	}

	@Test
	public void migrateOverRest() throws Exception {
		// more than a page (10000): the files migrated from the first page must not push C off the second
		SQLParameter param = new SQLParameter();
		param.addParam("dcM" + RUN);
		param.addParam(TS);
		// system_range(1, 9998) yields one row per number, so this adds keys dcM<RUN>1 through
		// dcM<RUN>9998 with the shared ts and no versions.
		new BaseDAO().executeUpdate("insert into sm_document_file (pk_file, ts) select ? || x, ? from system_range(1, 9998)", param);
		UFDateTime begin = new UFDateTime("2001-02-03 00:00:00");
		UFDateTime end = new UFDateTime("2001-02-03 23:59:59");
		DcUpdateToFs update = new DcUpdateToFs();
		update.updateToFs(begin, end, "default", "default");
		// 10001 is the 9998 bulk rows plus A, B and C. None of them counts as an error, even the
		// rows without versions.
		assertEquals(10001, update.getTotalCount());
		assertEquals(0, update.getErrorCount());
		// Version 0 gives the latest content, A2, and version 1 gives the first, A1.
		assertEquals("A2", download("dcA" + RUN, 0));
		assertEquals("A1", download("dcA" + RUN, 1));
		assertEquals("B2", download("dcB" + RUN, 0));
		assertEquals("C1", download("dcZ" + RUN, 0));
		assertEquals("a.txt", FileStorageClient.getInstance().getFileName("documentroot", "dcA" + RUN));

		// A second run over the same window counts 9998, so the three seeded files with content
		// are not counted again. The checks that follow show that they were not stored twice
		// either.
		update = new DcUpdateToFs();
		update.updateToFs(begin, end, "default", "default");
		assertEquals(9998, update.getTotalCount());
		assertEquals(1, headers("dcA" + RUN));
		// dcB keeps exactly its two versions.
		assertEquals(2, FsServiceUtil.getFsService().queryVersions("documentroot", "dcB" + RUN).length);
	}

	private static HttpURLConnection get(String query) throws Exception {
		return (HttpURLConnection) new URL("http://localhost:" + port + "/fs/update/DownloadServlet?" + query).openConnection();
	}

	private static String read(HttpURLConnection conn) throws Exception {
		try (InputStream in = conn.getInputStream()) {
			return IOUtils.toString(in, "UTF-8");
		}
	}

	@Test
	public void downloadInBrowser() throws Exception {
		HttpURLConnection conn = get("pk_file=dcA" + RUN + "&dsname=default");
		assertEquals("A2", read(conn));
		assertTrue(conn.getContentType().startsWith("text/plain"));
		// The servlet writes no space after the semicolon in this header.
		assertEquals("attachment;filename=\"a.txt\"", conn.getHeaderField("Content-Disposition"));
		// A version key alone selects that version's content.
		assertEquals("A1", read(get("pk_version=dcA" + RUN + "_1")));
		// The fileName parameter is accepted next to pk_file, and the content still follows
		// pk_file.
		assertEquals("B2", read(get("fileName=b.txt&pk_file=dcB" + RUN)));
		// another data source for one request only: the next ones start from the default again
		assertEquals("", read(get("pk_file=dcA" + RUN + "&dsname=other")));
		// Twenty further requests without dsname must all answer A2, so a data source left over
		// from the previous request would show up here.
		for (int i = 0; i < 20; i++) {
			assertEquals("A2", read(get("pk_file=dcA" + RUN)));
		}
	}

	@Test
	public void downloadServerToServer() throws Exception {
		// Saves server.endpoint so that the finally block can restore or clear it.
		String endpoint = System.getProperty("server.endpoint");
		System.setProperty("server.endpoint", "http://localhost:" + port);
		try {
			// The target server URL is derived from the server.endpoint just set, which points at
			// the embedded server.
			String target = NCServer.getInstance().getTargetServerURL();
			FileVO file = new FileVO();
			file.setRealpath("/dc/dcB" + RUN + "/2");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			NetworkPeristence network = (NetworkPeristence) PersistenceFactory
					.generatePersistence(PersistenceFactory.NETWORKPERSISTENCE, target, "default");
			network.setMetaDsName("default");
			network.download(file, out);
			assertEquals("B2", out.toString());
			out = new ByteArrayOutputStream();
			// With the extra argument 1 only "2" of "B2" comes back, the content from its second
			// byte on.
			network.download(file, out, 1);
			assertEquals("2", out.toString());
			out = new ByteArrayOutputStream();
			// A file key instead of a FileVO gives the latest content of that file.
			network.download("dcA" + RUN, out);
			assertEquals("A2", out.toString());
		} finally {
			if (endpoint == null) {
				System.clearProperty("server.endpoint");
			} else {
				System.setProperty("server.endpoint", endpoint);
			}
		}
	}

	@Test
	public void readThroughEachStoreView() throws Exception {
		// This is the same database store view that addFile wrote into, now read through the data
		// source named default.
		IFileStoreView db = FileStoreViewGenerator.generatorFileStoreView(DocumentStoreConfige.getInstance().getFsConf());
		db.setUserDataSource("default");
		db.openConnection(null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// As with the network download above, 1 skips the first byte of "A2".
		db.readFile("/dc/dcA" + RUN + "/2", out, 1);
		assertEquals("2", out.toString());

		// The same relative file /d/f.txt exists in a local folder and under the FTP home with
		// different texts, so each read shows which store answered.
		File home = Files.createTempDirectory("dchome").toFile();
		File disk = new File(home, "disk");
		new File(disk, "d").mkdirs();
		Files.write(new File(disk, "d/f.txt").toPath(), "on disk".getBytes());
		new File(ftpHome, "d").mkdirs();
		Files.write(new File(ftpHome, "d/f.txt").toPath(), "on ftp".getBytes());
		File conf = new File(home, "ierp/sf/documentConfig.xml");
		conf.getParentFile().mkdirs();
		// The config holds two store entries in this order: a local disk one rooted at disk, and
		// an FTP one pointing at this class's FTP server with user dc.
		Files.write(conf.toPath(), ("<documentConfig><fileStoreConf code=\"disk\">"
				+ "<fsvFactoryClsName>uap.bs.dc.file.disk.LocalFileStoreViewFactory</fsvFactoryClsName>"
				+ "<param key=\"localfile.rootpath\" value=\"" + disk.getPath() + "\"/></fileStoreConf>"
				+ "<fileStoreConf code=\"ftp\"><fsvFactoryClsName>uap.bs.dc.file.ftp.FTPFileStoreViewFactory</fsvFactoryClsName>"
				+ "<param key=\"ftpfile.host\" value=\"localhost\"/><param key=\"ftpfile.port\" value=\"" + ftpPort + "\"/>"
				+ "<param key=\"ftpfile.username\" value=\"dc\"/><param key=\"ftpfile.password\" value=\"dc\"/>"
				+ "</fileStoreConf></documentConfig>").getBytes());
		// The parser is given a path relative to nc.home, so nc.home points at the temp home only
		// while parsing and is restored straight after.
		String ncHome = System.getProperty("nc.home");
		System.setProperty("nc.home", home.getPath());
		List<FileUploadConf> confs;
		try {
			confs = new FileStoreConfParser("ierp/sf/documentConfig.xml").getFileStoreConfList();
		} finally {
			if (ncHome == null) {
				System.clearProperty("nc.home");
			} else {
				System.setProperty("nc.home", ncHome);
			}
		}
		// The parsed entries are expected in file order: index 0 is the disk store and index 1 is
		// the FTP store.
		String[] expected = { "on disk", "on ftp" };
		for (int i = 0; i < 2; i++) {
			IFileStoreView view = FileStoreViewGenerator.generatorFileStoreView(confs.get(i));
			view.openConnection(null);
			try {
				out = new ByteArrayOutputStream();
				view.readFile("/d/f.txt", out);
				assertEquals(expected[i], out.toString());
				// The folder /d lists only the one file that was written.
				assertEquals(Collections.singletonList("f.txt"), view.listChildFile("/d"));
			} finally {
				// The connection is closed even when an assertion fails, so the FTP session does
				// not stay open.
				view.closeConnection();
			}
		}
	}

	@Test
	public void serverErrorReachesTheClient() {
		// This version names a file that has no file row. The server's error must reach the caller
		// as a FileStorageException whose cause's message names nofile.
		FileVersionVO version = new FileVersionVO();
		version.setPk_file("nofile");
		try {
			new RestDcTransfer().transferVoList(new NCFileVO[0], new FileVersionVO[] { version }, null);
			fail();
		} catch (FileStorageException e) {
			assertTrue(e.getCause().getMessage().contains("nofile"));
		}
	}

	@Test
	public void recordFilesOnFtp() throws Exception {
		NCFileVO file = new NCFileVO();
		file.setPk_file("dcF" + RUN);
		file.setFilename("f.txt");
		FileVersionVO[] versions = new FileVersionVO[2];
		// Sends the two versions one call each, newest first (2, then 1), each together with the
		// file row. The checks below show that the store ranks versions by number, not by arrival
		// order.
		for (int i = 0; i < 2; i++) {
			versions[i] = new FileVersionVO();
			versions[i].setPk_file(file.getPk_file());
			versions[i].setVersionno(2 - i);
			versions[i].setRealpath("/documentroot/f" + (2 - i));
			versions[i].setFilelength(3L);
			new RestDcTransfer().transferVoList(new NCFileVO[] { file }, new FileVersionVO[] { versions[i] }, null);
		}
		// Version 0 asks for the latest, which is path f2 with version 2. Version 1 asks for f1's
		// path.
		FileBody latest = FsServiceUtil.getFsService().queryStoreInfo("documentroot", file.getPk_file(), 0);
		assertEquals("/documentroot/f2", latest.getStorePath());
		assertEquals(2, latest.getVersion());
		assertEquals("/documentroot/f1", FsServiceUtil.getFsService().queryStoreInfo("documentroot", file.getPk_file(), 1).getStorePath());
	}

	@Test
	public void migrateOverFtp() throws Exception {
		// Switches the file server to the FTP store on this class's FTP server. The finally block
		// calls TestServer.start, which reloads the shipped settings and undoes all four changes.
		TestServer.setting("ufs.config.base.storetype", "ftp");
		TestServer.setting("ufs.config.ftp.port", String.valueOf(ftpPort));
		TestServer.setting("ufs.config.ftp.username", "dc");
		TestServer.setting("ufs.config.ftp.password", "dc");
		try {
			NCFileVO file = new NCFileVO();
			file.setPk_file("dcT" + RUN);
			file.setFilename("t.txt");
			FileVersionVO version = new FileVersionVO();
			version.setPk_file(file.getPk_file());
			version.setVersionno(1);
			version.setRealpath("/dc/t");
			// transferFile stores the content on the FTP server at the version's real path,
			// relative to the dc user's home.
			new FtpDcTransfer().transferFile(file, version, new ByteArrayInputStream("on ftp".getBytes()));
			// The content is read straight from the FTP home, bypassing the file server.
			assertEquals("on ftp", new String(Files.readAllBytes(new File(ftpHome, version.getRealpath()).toPath())));
			// The file server then serves the same content through its own FTP store.
			assertEquals("on ftp", download(file.getPk_file(), 0));
		} finally {
			TestServer.start();
		}
	}
}
