/*
 * Maps file extensions to MIME types from a mime.properties resource next to this class, read as
 * UTF-16. The configuration is built lazily on first use inside a synchronized method and then
 * cached in a static field. When the resource sits inside a jar, its bytes are first copied to a
 * temporary file, because the builder is given a file.
 */
package uap.bs.fs.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import nc.bs.logging.Logger;
import nc.vo.ml.NCLangRes4VoTransl;

import org.apache.commons.configuration2.DataConfiguration;
import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.builder.BuilderParameters;
import org.apache.commons.configuration2.builder.ReloadingFileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.fluent.Parameters;
import org.apache.commons.lang3.StringUtils;

import uap.pub.fs.exception.FileStorageException;

public final class FileTypeHelper
{
  private static final String configFileName = "mime.properties";
  /**
   * Stays null until a load succeeds; if copying the jar resource fails with an IOException, the
   * error is logged and raised as FileStorageException, and the next call tries again.
   */
  private static DataConfiguration config = null;

  private FileTypeHelper()
  {
  }

  private static synchronized DataConfiguration getMineConfig()
  {
    if (config == null) {
      try {
        Parameters params = new Parameters();
        File file =null;
        URL resourceUrl = FileTypeHelper.class.getResource(configFileName);
        // inside a jar the resource is copied to a temp file so it can be loaded as a file
        if ( (!resourceUrl.getProtocol().equals("jar")) && (!resourceUrl.getProtocol().equals("wsjar")) ) {
          // A plain file URL is turned into the path on disk (escapes such as %20 decoded), so the
          // builder can read the resource in place.
          file = new File(resourceUrl.toURI());
          ReloadingFileBasedConfigurationBuilder<PropertiesConfiguration> builder = 
            new ReloadingFileBasedConfigurationBuilder<>(PropertiesConfiguration.class).configure(new BuilderParameters[] { params.properties().setFile(file).setEncoding("UTF-16") });
          FileTypeHelper.config = new DataConfiguration(builder.getConfiguration());
        }
        else {
          InputStream input = null;
          OutputStream out = null;
          try {
            input = FileTypeHelper.class.getResourceAsStream(configFileName);
            // The temp copy is marked deleteOnExit, so it stays on disk until the JVM stops and
            // the cached configuration can keep reading it.
            file = File.createTempFile("mime", ".properties");
            out = new FileOutputStream(file);
            byte[] bytes = new byte[1024];
            int read;
            while ((read = input.read(bytes)) != -1) {
              out.write(bytes, 0, read);
            }
            out.close();
            if (file.exists()) {
              ReloadingFileBasedConfigurationBuilder<PropertiesConfiguration> builder = 
                new ReloadingFileBasedConfigurationBuilder<>(PropertiesConfiguration.class).configure(new BuilderParameters[] { params.properties().setFile(file).setEncoding("UTF-16") });
              FileTypeHelper.config = new DataConfiguration(builder.getConfiguration());
            }
            file.deleteOnExit();
          }
          catch (IOException ex)
          {
            Logger.error(ex.getMessage());
            throw ex;
          } finally {
            if (input != null)
              input.close();
            if (out != null)
              out.close();
          }
        }
        if ((file != null) && 
          (!file.exists()))
          Logger.error("异常");
      }
      catch (Exception e)
      {
        // Any failure while building the configuration is wrapped in FileStorageException, with a
        // localized message prefixed to the cause's message.
        throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-0023") + e.getMessage(), e);
      }
    }

    return config;
  }

  /**
   * Lowercases the extension before the lookup, so "PDF" and "pdf" find the same entry. The
   * configuration is loaded even for empty input, which then returns "", and an unknown extension
   * gives whatever getString returns for a missing key.
   */
  public static String getContentType(String filetype) {
    if (StringUtils.isNotEmpty(filetype)) {
      filetype = filetype.toLowerCase();
    }
    String mine = getMineConfig().getString(filetype);

    if (StringUtils.isEmpty(filetype)) {
      return "";
    }

    return mine;
  }
}
