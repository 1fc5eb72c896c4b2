/*
 * Loads the document center's file server settings once, at class initialization, from a
 * properties file under the server home, and builds the file server URL from its IP and port
 * entries; missing entries raise an exception that callers such as NCServer catch.
 */
package uap.pub.dc.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import nc.bs.framework.common.RuntimeEnv;
import nc.bs.logging.Logger;
import nc.vo.ml.NCLangRes4VoTransl;

/**
 * <b> 服务器配置参数
 * </b>
 */
public class ServerConfigConst {
  
  private static final String ncHome = RuntimeEnv.getInstance().getProperty("nc.server.location"); 
  private static final String path = ncHome + "/ierp/bin/documentcenter-config.properties";
  
  /**
   * 存放文件服务器配置的properties
   */
  private static Properties properties = null;
  public static final String FILESERVERIP = "fileServerIP";
  public static final String FILESERVERPORT = "fileServerPort";
  
  
  static{
    // 从该配置文件中读取NC配置
    InputStream in = null;
    // Failures are only logged: if opening fails, properties stays null, and if loading fails, it
    // may be empty; getString then throws.
    try{
      in = new FileInputStream(path);
      properties = new Properties();
      properties.load(in);

      in.close();
    }catch (Exception e) {
      Logger.error(e.getMessage(), e);
    }finally{
      if(in != null){
        try {
          in.close();
          in = null;
        } catch (IOException e) {
          Logger.error(e.getMessage(), e);
        }
      }
    }
  }
  
  /**
   * 获取FileServer URL
   * @return
   * @throws Exception 
   */
  public static String getFileServerURL() throws Exception{
    StringBuffer sb = new StringBuffer();
    sb.append("http");
    sb.append("://");
    sb.append(ServerConfigConst.getString(FILESERVERIP));
    sb.append(":");
    sb.append(ServerConfigConst.getString(FILESERVERPORT));
    sb.append("/");
    return sb.toString();
  }
  
  
  public static String getString(String key) throws Exception{
    // An absent key throws an Exception whose localized message is wrapped around the key name.
    if(properties.get(key) == null){
      throw new Exception(NCLangRes4VoTransl.getNCLangRes().getStrByID("loginui", "serverConfigConst-0000")+key+NCLangRes4VoTransl.getNCLangRes().getStrByID("loginui", "serverConfigConst-0001"));
    }
    return (String)properties.get(key);
  }
}
