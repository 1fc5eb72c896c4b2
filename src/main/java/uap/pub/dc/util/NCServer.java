/*
 * Acts as the document center's single server object: downloads go to the INCFileSystem service,
 * which is looked up when the instance is built. User, group and data source come from the current
 * invocation info. The target file server URL comes from ServerConfigConst, with the master
 * endpoint as the fallback, and getPersistenceType compares it with loopback and the local
 * endpoint to choose 1 or 0.
 */
package uap.pub.dc.util;

import java.io.OutputStream;
import java.io.Serializable;

import nc.bs.framework.common.InvocationInfoProxy;
import nc.bs.framework.common.NCLocator;
import nc.bs.framework.core.conf.Configuration;
import nc.bs.framework.server.BusinessAppServer;

import uap.pub.dc.fileSystem.AbstractServer;
import uap.pub.dc.fileSystem.IServer;
import uap.pub.dc.itf.INCFileSystem;
import uap.pub.dc.vo.FileVersionVO;

/**
 * NC Server, the singleton server used by the document center to reach the file server
 */
public class NCServer extends AbstractServer {
  INCFileSystem tool = NCLocator.getInstance().lookup(INCFileSystem.class);
  public static boolean SUPPORTAPPEND = false;
  /**
   * volatile lets the unsynchronized check in getInstance see a fully built object once the
   * reference is non-null; the inner check under the lock stops two racing threads from each
   * creating one.
   */
  private static volatile NCServer instance = null;
  private NCServer() {
  }
  public static NCServer getInstance() {
    if (instance == null) {
      synchronized (NCServer.class) {
        if (instance == null) {
          instance = new NCServer();
        }
      }
    }
    return instance;
  }

  @Override
  public void doDownload(Serializable fileVO, OutputStream output,
      String dcDsName_Meta, String dcDsName_Store) throws Exception {
    // FileVersionVO and String go to different service overloads; any other type, null included,
    // writes nothing to output.
    if (fileVO instanceof FileVersionVO) {
      tool.doDownload((FileVersionVO) fileVO, output, dcDsName_Meta,
          dcDsName_Store);
    }
    else if (fileVO instanceof String) {
      tool.doDownload((String) fileVO, output, dcDsName_Meta, dcDsName_Store);
    }
  }

  @Override
  public String getServerName() {
    return "NCServer";
  }

  public String getServerURL() {
    return this.getLocalURL();
  }

  @Override
  public String getDatasourceName() {
    return InvocationInfoProxy.getInstance().getUserDataSource();
  }

  @Override
  public String getUserId() {
    return InvocationInfoProxy.getInstance().getUserId();
  }

  @Override
  public String getGroupId() {
    return InvocationInfoProxy.getInstance().getGroupId();
  }

  @Override
  public int getPersistenceType() {
    // Example: an endpoint E/ is trimmed to E by getLocalURL, while getTargetServerURL always ends
    // in a slash, so a target equal to E/ starts with E and gives 1; a target on another host
    // gives 0.
    if (this.getTargetServerURL().startsWith("http://127.0.0.1")
        || this.getTargetServerURL().startsWith("http://localhost")
        || this.getTargetServerURL().startsWith(this.getServerURL())) {
      return IServer.AT_NCSERVER;
    }
    return IServer.AT_NCCLIENT;
  }

  @Override
  public String getTargetServerURL() {
    // 从配置文件中获取，如果没有，则取主服务器地址
    String fileServerURL = null;
    try {
      // A missing key throws inside ServerConfigConst and lands in the catch below. So do
      // properties left null after the config file failed to load.
      fileServerURL = ServerConfigConst.getFileServerURL();
    }
    catch (Exception e) {
      fileServerURL = getMasterServerURL();
    }
    if (!fileServerURL.endsWith("/")) {
      return fileServerURL + "/";
    }
    return fileServerURL;
  }

  protected String getLocalURL() {
    Configuration config = BusinessAppServer.getInstance().getConfiguration();
    String localURL = config.getEndpoint(config.getServerName());
    return localURL.endsWith("/") ? localURL.substring(0, localURL.length() - 1)
        : localURL;
  }

  protected String getMasterServerURL() {
    Configuration config = BusinessAppServer.getInstance().getConfiguration();
    return config.getMasterEndpoint();
  }

  @Override
  public void setDatasourceName(String dsName) {
    InvocationInfoProxy.getInstance().setUserDataSource(dsName);

  }

}
