package uap.pub.fs.pre.poi;

import java.io.InputStream;
import java.io.OutputStream;

// PLACEHOLDER phase 2
public class ExcleConvertServiceImpl implements IPoiConvertService {
	public String convertHtml(String filePath, InputStream input, OutputStream out) throws Exception { throw new UnsupportedOperationException(); }
	public String convertBaseFile(InputStream input) throws Exception { throw new UnsupportedOperationException(); }
	public String convertXFile(InputStream input) throws Exception { throw new UnsupportedOperationException(); }
}
