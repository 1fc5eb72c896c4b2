/*
 * Makes an Office preview either as PDF through jodconverter or as HTML through the POI
 * converters. The choice comes from the config key ufs.config.pre.officeenable. Both paths write a
 * temp file, copy it to output, and give it to uploadConvertFile. After the handoff, tempFile is
 * set to null. The finally block therefore deletes the file only when a step before the handoff
 * threw, and it always closes both streams, logging close errors instead of throwing them.
 */
package uap.pub.fs.pre.convert.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.apache.commons.io.IOUtils;

import uap.pub.fs.domain.basic.FileHeader;
import uap.pub.fs.pre.openoffice.ConverterUtils;
import uap.pub.fs.pre.poi.ExcleConvertServiceImpl;
import uap.pub.fs.pre.poi.IPoiConvertService;
import uap.pub.fs.pre.poi.PPTConvertServiceImpl;
import uap.pub.fs.pre.poi.WordConvertServiceImpl;
import uap.pub.fs.pre.utils.JsoupUtils;
import uap.pub.fs.prop.service.FsPropertyReader;
import uap.pub.fs.util.FsLogger;
import uap.pub.jodconverter.OfficeDocumentConverter;

public class OfficeFileConvertServiceImpl extends AbstractFileConvertServiceImpl {

    @Override
    public void convert(FileHeader fileHeader, InputStream input, OutputStream output) throws Exception {
        HashMap<String, String> confMap = FsPropertyReader.getInstance().getRestTransferConfig();
        String openOfficeEnable = confMap.get("ufs.config.pre.officeenable");
        // 获取配置文件中关于是否使用openOfficePdf的配置判断转换的方式
        boolean officeEnable = Boolean.valueOf(openOfficeEnable);
        // Boolean.valueOf yields true only for "true", in any case. A missing key or any other
        // value selects HTML.
        if (officeEnable) {
            convert2Pdf(fileHeader, input, output);
        } else {
            convert2Html(fileHeader, input, output);
        }
    }

    @Override
    public void convert2Html(FileHeader fileHeader, InputStream input, OutputStream output) throws Exception {
        // The base name ends at the first dot, so "budget.xlsx" gives "budget.html".
        String fileName = fileHeader.getName().substring(0, fileHeader.getName().indexOf(".")) + ".html";
        OutputStream outputTemp = null;
        InputStream inputPre = null;
        File tempFile = null;
        try {
            tempFile = File.createTempFile("aaa", ".html");
            outputTemp = new FileOutputStream(tempFile);
            // The lowercased type is searched for in the pipe-joined lists. "xls" or "xlsx"
            // selects the Excel converter, "doc" or "docx" the Word converter, and "ppt" or "pptx"
            // the PPT converter.
            String fileType = fileHeader.getFileType().toLowerCase();
            IPoiConvertService poiService = null;
            String code = "UTF-8";
            if ("xls|xlsx".indexOf(fileType) >= 0) {
                poiService = new ExcleConvertServiceImpl();
            } else if ("doc|docx".indexOf(fileType) >= 0) {
                if ("doc".equals(fileType)) {
                    code = "UTF-8";
                }
                poiService = new WordConvertServiceImpl();
            } else if ("ppt|pptx".indexOf(fileType) >= 0) {
                poiService = new PPTConvertServiceImpl();
            }
            String html = poiService.convertHtml(fileType, input, outputTemp);
            // For spreadsheet and slide types the returned html is not written here, so the temp
            // file holds only what convertHtml put into outputTemp. For other types the returned
            // html is formatted with Jsoup and appended.
            if ("xls|xlsx|ppt|pptx".indexOf(fileType) < 0) {
                html = JsoupUtils.formateHtml(html);
                outputTemp.write(html.getBytes(code));
            }
            // outputTemp is still open, but FileOutputStream does not buffer, so every byte
            // written so far is already in the file.
            inputPre = new FileInputStream(tempFile);
            IOUtils.copy(inputPre, output);
            super.uploadConvertFile(fileHeader, fileName, tempFile);
            // Setting tempFile to null keeps the finally block from deleting a file the upload
            // thread still has to read.
            tempFile = null;
        } finally {
            try {
                if (inputPre != null) {
                    inputPre.close();
                }
                if (outputTemp != null) {
                    outputTemp.close();
                }
            } catch (IOException e) {
                FsLogger.error(e.getMessage());
                FsLogger.error(" preview 生成预览文件后上传失败");
            }
            // no upload took it: the conversion or the copy failed
            if (tempFile != null) {
                tempFile.delete();
            }
        }
    }

    @Override
    public void convert2Pdf(FileHeader fileHeader, InputStream input, OutputStream output) throws IOException {
        OutputStream outputTemp = null;
        InputStream inputPre = null;
        // The converter comes from the shared ConverterUtils instance.
        ConverterUtils converterUtils = ConverterUtils.getInstans();
        OfficeDocumentConverter converter = converterUtils.getDocumentConverter();
        String fileType = fileHeader.getFileType();
        File tempFile = null;
        try {
            tempFile = File.createTempFile("aaa", ".pdf");
            outputTemp = new FileOutputStream(tempFile);
            // The source format is the header's file type as stored. This path does not lowercase
            // it, unlike the HTML path.
            converter.convert(input, outputTemp, fileType, "pdf");
            inputPre = new FileInputStream(tempFile);
            IOUtils.copyLarge(inputPre, output, new byte[1024]);
            // The name is built only after the conversion and the copy have succeeded, so a name
            // with no dot fails at this step.
            String fileName = fileHeader.getName().substring(0, fileHeader.getName().indexOf(".")) + ".pdf";
            super.uploadConvertFile(fileHeader, fileName, tempFile);
            // The upload thread now owns the PDF, so the finally block must not delete it.
            tempFile = null;
        } finally {
            try {
                if (inputPre != null) {
                    inputPre.close();
                }
                if (outputTemp != null) {
                    outputTemp.close();
                }
            } catch (IOException e) {
                FsLogger.error(e.getMessage());
                FsLogger.error(" preview 生成预览文件后上传失败");
            }
            // no upload took it: the conversion or the copy failed
            if (tempFile != null) {
                tempFile.delete();
            }
        }
    }
}
