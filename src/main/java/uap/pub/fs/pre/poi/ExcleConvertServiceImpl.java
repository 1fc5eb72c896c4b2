/*
 * Turns an Excel workbook into one HTML page. convertHtml picks the POI workbook type by file
 * name. toHtml walks every sheet and row, emitting one table per sheet and collecting one tab link
 * per sheet, which are appended after the tables. Cell text comes from DataFormatter with formula
 * evaluation and is HTML-escaped.
 */
package uap.pub.fs.pre.poi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.text.StringEscapeUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import uap.pub.fs.pre.utils.IStyleConst;

/**
 * Excel to HTML with POI: one tab page a sheet (IStyleConst), cells as they are shown. The HTML is
 * written to out and returned.
 */
public class ExcleConvertServiceImpl implements IPoiConvertService {

    @Override
    public String convertHtml(String filePath, InputStream input, OutputStream out) throws Exception {
        // Case-sensitive suffix test: "a.xlsx" goes to XSSF, while "a.xls" and also "A.XLSX" go to
        // HSSF.
        String html = filePath.endsWith("x") ? convertXFile(input) : convertBaseFile(input);
        // Writes UTF-8 bytes to match the meta charset, but neither flushes nor closes out.
        out.write(html.getBytes(StandardCharsets.UTF_8));
        return html;
    }

    @Override
    public String convertBaseFile(InputStream input) throws Exception {
        return toHtml(new HSSFWorkbook(input));
    }

    @Override
    public String convertXFile(InputStream input) throws Exception {
        return toHtml(new XSSFWorkbook(input));
    }

    private String toHtml(Workbook workbook) throws IOException {
        try {
            DataFormatter formatter = new DataFormatter();
            FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\">").append(IStyleConst.EXCLE_HEAD)
                    .append("</head><body>");
            StringBuilder tabs = new StringBuilder("<div class=\"tab-nav\">");
            for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
                Sheet sheet = workbook.getSheetAt(i);
                // Only the first sheet's tab and content carry the cur class; the index i pairs
                // tab i with content block i.
                String cur = i == 0 ? " cur" : "";
                tabs.append("<a class=\"tab").append(i).append(cur).append("\">")
                        .append(StringEscapeUtils.escapeHtml4(sheet.getSheetName())).append("</a>");
                html.append("<div class=\"content content").append(i).append(cur).append("\"><table>");
                // Iterating the sheet yields only rows that exist, so wholly undefined rows are
                // dropped rather than shown empty.
                for (Row row : sheet) {
                    html.append("<tr style=\"").append(IStyleConst.EXCLE_TR).append("\">");
                    // getLastCellNum is one past the last cell index, and -1 for a row with no
                    // cells, which then gives an empty tr. Gaps give null cells, which format as
                    // empty text.
                    for (int c = 0; c < row.getLastCellNum(); c++) {
                        html.append("<td style=\"").append(IStyleConst.EXCLE_TD).append("\">")
                                .append(StringEscapeUtils.escapeHtml4(formatter.formatCellValue(row.getCell(c), evaluator)))
                                .append("</td>");
                    }
                    html.append("</tr>");
                }
                html.append("</table></div>");
            }
            return html.append(tabs).append("</div></body></html>").toString();
        } finally {
            // Closed in finally, so the workbook is released even when the conversion throws.
            workbook.close();
        }
    }
}
