/*
 * Static helpers that move documents between local files or streams and the file storage service,
 * each call going through the shared FileStorageClient instance. Creation fills a DocumentFileExt
 * with category, bill and def fields, uploads it, and returns the stored path. Other methods send
 * new content for an existing pk, download by pk to a file or stream, or delete. Local files come
 * from getFile, and names fetched from the server pass checkInsideFolder before a local file is
 * written; overloads without sysid pass "0".
 */
package uap.pub.fs.docCenter;

import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import uap.pub.fs.client.FileStorageClient;
import uap.pub.fs.domain.basic.FileHeader;
import uap.pub.fs.domain.ext.DocumentFileExt;

@Deprecated
public class DocumentCenter
{
	/**
	 * Shorthand for the full overload with sysid "0" and an empty defs map, so no def field is
	 * set.
	 */
	public static String createFile(String pk_category, String filename, String description, 
			String subject, String keyword, String pk_billtype, String pk_billitem, 
			String filepath, String localfilename) throws Exception
	{
		return DocumentCenter.createFile(pk_category, filename, description, 
				subject, keyword, pk_billtype, pk_billitem, filepath, localfilename, "0", new HashMap<String, String>());
	}
	
	
	/**
	 * Uploads filepath/localfilename with the metadata built below and returns the path of the
	 * returned FileHeader; getFile creates an empty local file if none exists, which is then
	 * uploaded as empty content.
	 */
	public static String createFile(String pk_category, String filename, String description, 
			String subject, String keyword, String pk_billtype, String pk_billitem, 
			String filepath, String localfilename, String sysid, Map<String, String> defs) throws Exception
	{
		DocumentFileExt docCenterExt = new DocumentFileExt();
		docCenterExt.setPk_category(pk_category);
		docCenterExt.setDescription(description);
		docCenterExt.setKeyword(keyword);
		docCenterExt.setPk_billitem(pk_billitem);
		docCenterExt.setPk_billtype(pk_billtype);
		docCenterExt.setSubject(subject);
		docCenterExt.setSysid(sysid);
		// Only the keys def1 to def5 are read; a missing key leaves that field null, and a null or
		// empty map skips all five.
		if (defs != null && !defs.isEmpty()){
			docCenterExt.setDef1(defs.get("def1"));
			docCenterExt.setDef2(defs.get("def2"));
			docCenterExt.setDef3(defs.get("def3"));
			docCenterExt.setDef4(defs.get("def4"));
			docCenterExt.setDef5(defs.get("def5"));
		}
		File docFile = DocumentCenter.getFile(filepath, localfilename);
		InputStream in = new FileInputStream(docFile);
		FileHeader fileHeader = FileStorageClient.getInstance().uploadFile(filename, in, false, docCenterExt);
		return fileHeader.getPath();
	}
	

	/**
	 * Stream variant of the shorthand above: sysid "0" and no defs.
	 */
	public static String createFile(String pk_category, String filename, String description,
      String subject, String keyword, String pk_billtype, String pk_billitem, String filepath,
      InputStream input) throws Exception
  {
    return DocumentCenter.createFile(pk_category, filename, description, 
        subject, keyword, pk_billtype, pk_billitem, filepath, input, "0", new HashMap<String, String>());
  }
  

  /**
   * Same metadata as the file variant, but the caller's stream is uploaded instead of a local
   * file.
   */
  public static String createFile(String pk_category, String filename, String description, 
      String subject, String keyword, String pk_billtype, String pk_billitem, 
      String filepath, InputStream input, String sysid, Map<String, String> defs) throws Exception
  {
    DocumentFileExt docCenterExt = new DocumentFileExt();
    docCenterExt.setPk_category(pk_category);
    docCenterExt.setDescription(description);
    docCenterExt.setKeyword(keyword);
    docCenterExt.setPk_billitem(pk_billitem);
    docCenterExt.setPk_billtype(pk_billtype);
    docCenterExt.setSubject(subject);
    docCenterExt.setSysid(sysid);
    if (defs != null && !defs.isEmpty()){
      docCenterExt.setDef1(defs.get("def1"));
      docCenterExt.setDef2(defs.get("def2"));
      docCenterExt.setDef3(defs.get("def3"));
      docCenterExt.setDef4(defs.get("def4"));
      docCenterExt.setDef5(defs.get("def5"));
    }
    FileHeader fileHeader = FileStorageClient.getInstance().uploadFile(filename, input, false, docCenterExt);
    return fileHeader.getPath();
  }
	
	/**
	 * The stored name is checked before download, so a name such as "../x" that resolves outside
	 * java.io.tmpdir throws before anything is written; the file is then opened with the
	 * platform's default application.
	 */
	public static void openFileDirectly(String sysid, String pk_file) throws Exception{
		String fileName = FileStorageClient.getInstance().getFileName(pk_file);
		String tempDir = System.getProperty("java.io.tmpdir");
		DocumentCenter.checkInsideFolder(tempDir, fileName);
		DocumentCenter.downloadByFilePK(sysid, pk_file, tempDir, fileName);
		Desktop.getDesktop().open(new File(tempDir, fileName));
	}
	
	public static void openFileDirectly(String pk_file) throws Exception{
		DocumentCenter.openFileDirectly("0", pk_file);
	}
	
	
	/**
	 * Reads filepath/fileName and passes its stream with pk_file to uploadNewVersionFile, whose
	 * first argument is null here.
	 */
	public static void uploadFile(String pk_file, String filepath, String fileName, String sysid) throws Exception{
		File docFile = DocumentCenter.getFile(filepath, fileName);
		InputStream in = new FileInputStream(docFile);
		FileStorageClient.getInstance().uploadNewVersionFile(null, pk_file, in);
	}
	
	public static void uploadFile(String pk_file, String filepath, String fileName) throws Exception{
		DocumentCenter.uploadFile(pk_file, filepath, fileName, "0");
	}
	
  public static void uploadFile(String pk_file, String filepath, String filename,
      InputStream input) throws Exception
  {
    DocumentCenter.uploadFile(pk_file, filepath, filename, input, "0");
  }	
	
  public static void uploadFile(String pk_file, String filepath, String filename,
      InputStream input, String sysid) throws Exception
  {
    FileStorageClient.getInstance().uploadNewVersionFile(null, pk_file, input);
  } 
	
	/**
	 * getFile makes sure the target exists and FileOutputStream truncates it, so an existing local
	 * file is replaced by the downloaded bytes.
	 */
	public static void downloadByFilePK(String sysid, String pk_file, String filepath, String fileName) throws Exception{
		File docFile = DocumentCenter.getFile(filepath, fileName);
		OutputStream output = new FileOutputStream(docFile);
		FileStorageClient.getInstance().downloadByFilePath(pk_file, output);
	}
	
	public static void downloadByFilePK(String pk_file, String filepath, String fileName) throws Exception{
		DocumentCenter.downloadByFilePK("0", pk_file, filepath, fileName);
	}
	
	public static void downloadByFilePK(String sysid, String pk_file, OutputStream output) throws Exception{
    FileStorageClient.getInstance().downloadByFilePath(pk_file, output);
  }
  
  public static void downloadByFilePK(String pk_file, OutputStream output) throws Exception{
    DocumentCenter.downloadByFilePK("0", pk_file, output);
  }
  
  /**
   * Passes begin and 0L on to downloadByFilePath, writing into the caller's stream.
   */
  public static void downloadByFilePK(String sysid, String pk_file, OutputStream output, long begin) throws Exception{
    FileStorageClient.getInstance().downloadByFilePath(pk_file, output, begin, 0L);
  }
	
	/**
	 * Each pk is resolved to its stored name and written into filepath; a rejected name or failed
	 * download throws, leaving later pks undone while earlier files stay on disk. Two pks with the
	 * same name leave the last one's content.
	 */
	public static void downloadByFilePKs(String[] pk_files, String filepath) throws Exception {
		String fileName = null;
		FileStorageClient fsClient = FileStorageClient.getInstance();
		for(String pk_file : pk_files){
			fileName = fsClient.getFileName(pk_file);
			DocumentCenter.checkInsideFolder(filepath, fileName);
			OutputStream output = new FileOutputStream(DocumentCenter.getFile(filepath, fileName));
			fsClient.downloadByFilePath(pk_file, output);
		}
	}
	
	/**
	 * Sends the local file's contents to updateFile for pk_file.
	 */
	public static void overrideByFilePK(String sysid, String pk_file, String filepath, String fileName) throws Exception{	
		File docFile = DocumentCenter.getFile(filepath, fileName);
		InputStream in = new FileInputStream(docFile);
		FileStorageClient.getInstance().updateFile(pk_file, in);
	}
	
	public static void deleteFile(String sysid, String pk_file) throws Exception{
		FileStorageClient.getInstance().deleteFile(pk_file);
	}
	
	/**
	 * Deletes in array order and stops at the first exception, so earlier pks are already gone
	 * when one fails.
	 */
	public static void deleteFileArray(String[] pk_files) throws Exception {
		FileStorageClient fsClient = FileStorageClient.getInstance();
		for(String pk_file : pk_files){
			fsClient.deleteFile(pk_file);
		}
	}
	
	/**
	 * Canonical paths resolve "." and "..", so real locations are compared: with path /tmp,
	 * "a.txt" passes, while "../etc/a" (canonical /etc/a) and "." (equal to the base) throw
	 * IOException.
	 */
	private static void checkInsideFolder(String path, String fileName) throws IOException{
		File base = new File(path, ".").getCanonicalFile();
		File target = new File(path, fileName).getCanonicalFile();
		if(target.equals(base) || !target.toPath().startsWith(base.toPath())){
			throw new IOException("invalid file name: " + fileName);
		}
	}
	
	/**
	 * Returns an existing regular file unchanged; otherwise creates missing parent folders and
	 * then an empty file, so callers can open a stream on the result.
	 */
	public static File getFile(String path, String fileName) throws IOException{
		File file = new File(path, fileName);
		if(file.exists() && file.isFile()){
			return file;
		}
		if(!file.getParentFile().exists()){
			file.getParentFile().mkdirs();
		}
		file.createNewFile();
		return file;
	}
}
