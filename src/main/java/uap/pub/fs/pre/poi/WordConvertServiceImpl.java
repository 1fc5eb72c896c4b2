/*
 * Converts a Word stream to an HTML string without writing anything to the output stream. Binary
 * files go through POI's WordToHtmlConverter, which builds a DOM that a transformer then
 * serializes as HTML. XML files are walked element by element, and only the text of paragraphs and
 * tables is kept, escaped, in a plain page. Both paths close the document they open.
 */
package uap.pub.fs.pre.poi;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.text.StringEscapeUtils;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.converter.WordToHtmlConverter;
import org.apache.poi.util.XMLHelper;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

/**
 * Word to HTML with POI: doc through POI's own HTML converter, docx as its paragraphs and tables.
 * The HTML is returned; nothing is written to out.
 */
public class WordConvertServiceImpl implements IPoiConvertService {

    @Override
    public String convertHtml(String filePath, InputStream input, OutputStream out) throws Exception {
        // As in the slide converter, a trailing "x" selects the XML format, but the out parameter
        // is ignored.
        return filePath.endsWith("x") ? convertXFile(input) : convertBaseFile(input);
    }

    @Override
    public String convertBaseFile(InputStream input) throws Exception {
        // try-with-resources closes the HWPFDocument even when conversion or serialization throws.
        try (HWPFDocument doc = new HWPFDocument(input)) {
            // The converter writes its HTML elements into this empty DOM document, and getDocument
            // returns that same tree for serialization.
            WordToHtmlConverter converter = new WordToHtmlConverter(XMLHelper.newDocumentBuilder().newDocument());
            converter.processDocument(doc);
            StringWriter html = new StringWriter();
            Transformer transformer = XMLHelper.newTransformer();
            // METHOD html makes the transformer use HTML serialization rules instead of XML output
            // for the same tree.
            transformer.setOutputProperty(OutputKeys.METHOD, "html");
            transformer.transform(new DOMSource(converter.getDocument()), new StreamResult(html));
            return html.toString();
        }
    }

    @Override
    public String convertXFile(InputStream input) throws Exception {
        // Only text reaches the page on this path; formatting, images and other inline content are
        // not carried over.
        try (XWPFDocument doc = new XWPFDocument(input)) {
            StringBuilder html = new StringBuilder("<html><body>");
            // Body elements come back in document order, so paragraphs and tables keep their
            // order, and elements of any other kind are skipped.
            for (IBodyElement element : doc.getBodyElements()) {
                if (element instanceof XWPFParagraph) {
                    // escapeHtml4 turns characters such as "<" into "&lt;", so document text
                    // cannot inject markup; an empty paragraph gives "<p></p>".
                    html.append("<p>").append(StringEscapeUtils.escapeHtml4(((XWPFParagraph) element).getText())).append("</p>");
                } else if (element instanceof XWPFTable) {
                    html.append("<table border=\"1\">");
                    for (XWPFTableRow row : ((XWPFTable) element).getRows()) {
                        html.append("<tr>");
                        for (XWPFTableCell cell : row.getTableCells()) {
                            // Each cell becomes one td, and no row or column spans are written.
                            html.append("<td>").append(StringEscapeUtils.escapeHtml4(cell.getText())).append("</td>");
                        }
                        html.append("</tr>");
                    }
                    html.append("</table>");
                }
            }
            return html.append("</body></html>").toString();
        }
    }
}
