package uap.pub.fs.pre.poi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.poi.EncryptedDocumentException;

public interface IPoiConvertService {

    public static String format = "jpg";

    /**
     * 文档构建转换为Html
     * @param filePath
     * @param input
     * @param out
     * @return
     * @throws EncryptedDocumentException
     * @throws IOException
     * @throws Exception
     */
    public String convertHtml(final String filePath, final InputStream input, OutputStream out) throws EncryptedDocumentException, IOException, Exception;

    /**
     * 传统office文件转换， 转成指定html样式文件
     * @param input
     * @return
     * @throws EncryptedDocumentException
     * @throws IOException
     * @throws Exception
     */
    public String convertBaseFile(final InputStream input)throws  EncryptedDocumentException, IOException, Exception;

    /**
     * X格式的excel文件转换
     * @param input
     * @return
     * @throws EncryptedDocumentException
     * @throws IOException
     * @throws Exception
     */
    public String convertXFile(final InputStream input) throws  EncryptedDocumentException, IOException, Exception;

}
