/*
 * Uploads files of many types into module "pretest" through the file service and renders each
 * through FilePreFactory.fileConvert, checking the output of each format. Text, Word and Excel
 * become HTML, slides become embedded JPEG images, OFD becomes a JPEG page or a PDF, Word becomes
 * PDF when office conversion is on, a finished conversion is cached in module "pre", and a type
 * with no converter is served as uploaded. Tests that need LibreOffice are skipped through Assume
 * when hasOffice is false. Server settings changed through TestServer.setting are put back in
 * finally blocks, so later tests see the defaults.
 */
package uap.pub.fs.pre;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.sl.usermodel.SlideShow;
import org.apache.poi.sl.usermodel.TextBox;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.junit.BeforeClass;
import org.junit.Test;
import org.ofdrw.layout.OFDDoc;
import org.ofdrw.layout.element.Paragraph;

import uap.pub.fs.TestServer;
import uap.pub.fs.domain.basic.FileHeader;
import uap.pub.fs.pre.convert.impl.OfdFileConvertServiceImpl;
import uap.pub.fs.pre.factory.FilePreFactory;
import uap.pub.fs.pre.openoffice.ConverterUtils;
import uap.pub.fs.util.FsServiceUtil;

/**
 * Previews of stored files as the file server asks for them, through FilePreFactory.
 */
public class FilePreFactoryTest {

	private static final String MODULE = "pretest";

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	/**
	 * Every test file is written into MODULE without override.
	 */
	private static FileHeader upload(String name, byte[] content) {
		return FsServiceUtil.getFsService().writeFile(MODULE, name, new ByteArrayInputStream(content), false, "test");
	}

	/**
	 * Returns the raw bytes the factory wrote, which is HTML, image markup, PDF or the untouched
	 * source depending on the type.
	 */
	private static byte[] preview(FileHeader header) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FilePreFactory.getInstance().fileConvert(header, out);
		return out.toByteArray();
	}

	private static String view(FileHeader header) {
		return new String(preview(header), StandardCharsets.UTF_8);
	}

	private static boolean hasOffice() {
		// LibreOffice counts as present if its program is at the fixed Linux path or the
		// office.home system property is set.
		return new File("/usr/lib/libreoffice/program/soffice").exists() || System.getProperty("office.home") != null;
	}

	/** Waits for the upload thread that stores a conversion into module "pre". */
	private static void awaitCached(FileHeader header) throws Exception {
		// Polls up to 100 times at 100 ms, about ten seconds in all, for the cached copy named by
		// the source path plus "pre".
		for (int i = 0; i < 100 && !FsServiceUtil.getFsService().isExist("pre", header.getPath() + "pre"); i++) {
			Thread.sleep(100);
		}
		assertTrue(FsServiceUtil.getFsService().isExist("pre", header.getPath() + "pre"));
	}

	@Test
	public void txt() throws Exception {
		// The text has non-ASCII characters, a "<" that must be escaped and a CRLF line break that
		// must become one <br>.
		String text = "\u6587\u672c a<b\r\nline2";
		String html = "\u6587\u672c a&lt;b<br>line2";
		assertTrue(view(upload("u8.txt", text.getBytes(StandardCharsets.UTF_8))).contains(html));
		byte[] bom = ("\ufeff" + text).getBytes(StandardCharsets.UTF_8);
		// With a byte-order mark, the output still contains the same markup as plain UTF-8.
		assertTrue(view(upload("bom.txt", bom)).contains(html));
		// GBK bytes decode to the same markup, so the preview works out the encoding rather than
		// assuming UTF-8.
		assertTrue(view(upload("gbk.txt", text.getBytes(Charset.forName("GBK")))).contains(html));
	}

	private static byte[] docx() throws Exception {
		// A document with one paragraph and a one-row, two-cell table, returned as .docx bytes.
		try (XWPFDocument doc = new XWPFDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			doc.createParagraph().createRun().setText("Word body \u6b63\u6587");
			XWPFTable table = doc.createTable(1, 2);
			table.getRow(0).getCell(0).setText("cellA");
			table.getRow(0).getCell(1).setText("cellB");
			doc.write(out);
			return out.toByteArray();
		}
	}

	@Test
	public void word() throws Exception {
		FileHeader header = upload("w.docx", docx());
		// the store records upper-case types
		assertEquals("DOCX", header.getFileType());
		String html = view(header);
		// Table cells come out as td elements, and the message prints the whole HTML when the
		// check fails.
		assertTrue(html, html.contains("Word body \u6b63\u6587") && html.contains("<td>cellB</td>"));
		// The page declares UTF-8, either quoted or not.
		assertTrue(html.contains("charset=\"UTF-8\"") || html.contains("charset=UTF-8"));
		org.junit.Assume.assumeTrue(hasOffice());
		ByteArrayOutputStream doc = new ByteArrayOutputStream();
		// LibreOffice turns the same document into a legacy .doc, which must preview with the same
		// text.
		ConverterUtils.getInstans().getDocumentConverter().convert(new ByteArrayInputStream(docx()), doc, "docx", "doc");
		html = view(upload("w.doc", doc.toByteArray()));
		assertTrue(html, html.contains("Word body \u6b63\u6587") && html.contains("cellB"));
	}

	private static byte[] workbook(Workbook wb) throws Exception {
		// The workbook passed in is closed by try-with-resources once its bytes are written.
		try (Workbook w = wb; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			Row row = w.createSheet("First").createRow(0);
			row.createCell(0).setCellValue("name<1>");
			row.createCell(1).setCellValue(2.5);
			// The formula doubles 2.5, so the preview must show the evaluated value 5, not the
			// formula.
			row.createCell(2).setCellFormula("B1*2");
			w.createSheet("Second").createRow(1).createCell(1).setCellValue("second sheet");
			w.write(out);
			return out.toByteArray();
		}
	}

	@Test
	public void excel() throws Exception {
		for (FileHeader header : new FileHeader[] { upload("e.xls", workbook(new HSSFWorkbook())),
				upload("e.xlsx", workbook(new XSSFWorkbook())) }) {
			String html = view(header);
			// The "<" and ">" in the cell text must appear escaped.
			assertTrue(html, html.contains(">name&lt;1&gt;</td>") && html.contains(">2.5</td>") && html.contains(">5</td>"));
			// Each sheet gets a tab in order, and the first one is marked current.
			assertTrue(html.contains("<a class=\"tab0 cur\">First</a><a class=\"tab1\">Second</a>"));
			// Rows are rendered with a fixed 25px height style.
			assertTrue(html.contains("<div class=\"content content1\"><table><tr style=\"height: 25px;\"><td"));
		}
	}

	private static byte[] slides(SlideShow<?, ?> show) throws Exception {
		try (SlideShow<?, ?> s = show; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			// Two slides, each with a text box anchored at a fixed rectangle, so the preview has
			// two images to render.
			for (int i = 0; i < 2; i++) {
				TextBox<?, ?> box = s.createSlide().createTextBox();
				box.setText("slide " + i);
				box.setAnchor(new java.awt.Rectangle(50, 50, 300, 50));
			}
			s.write(out);
			return out.toByteArray();
		}
	}

	@Test
	public void powerPoint() throws Exception {
		for (FileHeader header : new FileHeader[] { upload("p.ppt", slides(new HSLFSlideShow())),
				upload("p.pptx", slides(new XMLSlideShow())) }) {
			// Each slide becomes a base64 JPEG data URI. Every one must decode to an image, and
			// their count must equal the two slides.
			Matcher images = Pattern.compile("src=\"data:image/jpg;base64,([^\"]+)\"").matcher(view(header));
			int count = 0;
			while (images.find()) {
				assertNotNull(ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(images.group(1)))));
				count++;
			}
			assertEquals(2, count);
		}
	}

	/** The OFD conversions' temp .ofd files on disk, and their temp files open for writing. */
	private static List<String> ofdTempFiles() {
		// The .ofd files the conversions create in the temp directory, matching aaa followed by
		// digits.
		List<String> files = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.io.tmpdir")).list()));
		files.removeIf(f -> !f.matches("aaa\\d+\\.ofd"));
		// Uses /proc, so this check works only on Linux.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				String link = Files.readSymbolicLink(fd.toPath()).toString();
				// flags ending in 1: write-only, as a FileOutputStream opens a file
				String info = new String(Files.readAllBytes(new File("/proc/self/fdinfo", fd.getName()).toPath()));
				if (link.matches(".*/(aaa\\d+\\.(ofd|pdf)|ofd\\d+\\.html).*") && info.matches("(?s).*flags:\\s*\\d*1\\n.*")) {
					files.add(link);
				}
			} catch (IOException e) {
				// closed meanwhile
			}
		}
		// Sorting makes the list comparison independent of the order of directory and descriptor
		// listings.
		Collections.sort(files);
		return files;
	}

	@Test
	public void ofd() throws Exception {
		// A snapshot taken before any conversion; each later snapshot must equal it.
		List<String> before = ofdTempFiles();
		ByteArrayOutputStream ofd = new ByteArrayOutputStream();
		// An OFD document with one paragraph, built in memory.
		try (OFDDoc doc = new OFDDoc(ofd)) {
			doc.add(new Paragraph("Hello OFD preview"));
		}
		FileHeader header = upload("o.ofd", ofd.toByteArray());
		// The OFD preview uses a data:jpg URI, not the data:image/jpg form the slides use.
		Matcher image = Pattern.compile("src=\"data:jpg;base64,([^\"]+)\"").matcher(view(header));
		// no conversion leaves a temp file open for writing, or a temp .ofd file on disk
		assertEquals(before, ofdTempFiles());
		assertTrue(image.find());
		// a page wide enough to read (an A4 page at 15 pixels a millimetre)
		assertEquals(3150, ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(image.group(1)))).getWidth());
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		new OfdFileConvertServiceImpl().convert2Image(header, new ByteArrayInputStream(ofd.toByteArray()), jpg);
		assertEquals(before, ofdTempFiles());
		// Converting directly to an image gives a page 6300 pixels wide, twice the width of the
		// preview's page.
		assertEquals(6300, ImageIO.read(new ByteArrayInputStream(jpg.toByteArray())).getWidth());
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		// A separate upload backs the PDF conversion.
		new OfdFileConvertServiceImpl().convert2Pdf(upload("p.ofd", ofd.toByteArray()), new ByteArrayInputStream(ofd.toByteArray()), pdf);
		assertEquals(before, ofdTempFiles());
		// The extracted text has its whitespace removed, so "Hello OFD preview" is looked for as
		// HelloOFDpreview.
		assertTrue(pdfText(pdf.toByteArray()).contains("HelloOFDpreview"));
	}

	private static String pdfText(byte[] pdf) throws Exception {
		try (PDDocument doc = PDDocument.load(pdf)) {
			return new PDFTextStripper().getText(doc).replaceAll("\\s", "");
		}
	}

	@Test
	public void officeAsPdf() throws Exception {
		org.junit.Assume.assumeTrue(hasOffice());
		// With office conversion on, a .docx preview is a PDF, so its text is read with PDFBox.
		TestServer.setting("ufs.config.pre.officeenable", "true");
		try {
			assertTrue(pdfText(preview(upload("pdf.docx", docx()))).contains("cellB"));
		} finally {
			// Turns office conversion back off, so the word test still gets HTML.
			TestServer.setting("ufs.config.pre.officeenable", "false");
		}
	}

	@Test
	public void secondViewFromCache() throws Exception {
		FileHeader header = upload("cache.xls", workbook(new HSSFWorkbook()));
		String first = view(header);
		awaitCached(header);
		// the source changes, the preview stays the stored conversion
		FsServiceUtil.getFsService().updateFile(MODULE, header.getPath(), "test", new ByteArrayInputStream("changed".getBytes()));
		assertEquals(first, view(header));
		// After a pause, exactly one cached entry exists for this source, so the second view
		// stored no extra copy.
		Thread.sleep(500);
		assertEquals(1, Collections.frequency(FsServiceUtil.getMetaStorageService().getFileHeader("pre"), header.getPath() + "pre"));
		// a type without a converter is served as it is
		assertEquals("raw", view(upload("r.bin", "raw".getBytes())));
	}
}
