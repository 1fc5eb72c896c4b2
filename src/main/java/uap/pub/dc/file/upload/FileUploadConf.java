/*
 * Holds one serializable upload configuration: a code, a display name, the class names of the
 * before-upload, after-upload, path-converter and store-view-factory hooks, and a string parameter
 * map. Nothing here loads those classes; the names are carried as plain strings for other code to
 * use.
 */
package uap.pub.dc.file.upload;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class FileUploadConf implements Serializable
{
	private static final long serialVersionUID = -1697273273028384310L;
	private String			code						= null;
	private String			name						= null;
	private String			beforeFileUploadClsName		= null;
	private String 			afterFileUploadClsName 		= null;
	private String 			filePathConverterClsName 	= null;
	private String 			fileStoreViewFactoryClsName = null;
	/**
	 * Stays null until first touched, because every access goes through getParams, which creates
	 * it lazily; a deserialized object without params behaves the same way.
	 */
	private Map<String, String>  params 				= null;
	
	public String getCode(){
		return code;
	}
	
	public void setCode(String code){
		this.code = code;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBeforeFileUploadClsName() {
		return beforeFileUploadClsName;
	}

	public void setBeforeFileUploadClsName(String beforeFileUploadClsName) {
		this.beforeFileUploadClsName = beforeFileUploadClsName;
	}

	public String getAfterFileUploadClsName() {
		return afterFileUploadClsName;
	}

	public void setAfterFileUploadClsName(String afterFileUploadClsName) {
		this.afterFileUploadClsName = afterFileUploadClsName;
	}

	public String getFilePathConverterClsName() {
		return filePathConverterClsName;
	}

	public void setFilePathConverterClsName(String filePathConverterClsName) {
		this.filePathConverterClsName = filePathConverterClsName;
	}

	public String getFileStoreViewFactoryClsName() {
		return fileStoreViewFactoryClsName;
	}

	public void setFileStoreViewFactoryClsName(String fileStoreViewFactoryClsName) {
		this.fileStoreViewFactoryClsName = fileStoreViewFactoryClsName;
	}
	
	private Map<String,String> getParams(){
		if(this.params == null){
			this.params = new HashMap<String,String>();
		}
		return this.params;
	}
	
	/**
	 * Returns a copy, so changes to the result never reach this object; use putParamValue to
	 * change stored values.
	 */
	public Map<String,String> getAllParams(){
		return new HashMap<String,String>(this.getParams());
	}
	
	public void putParamValue(String key ,String value){
		this.getParams().put(key,value);
	}
	
	/**
	 * Returns null both for a missing key and for a key stored with a null value, since HashMap
	 * accepts nulls.
	 */
	public String getParamValue(String key){
		return this.getParams().get(key);
	}
}
