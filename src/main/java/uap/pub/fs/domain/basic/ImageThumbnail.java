/*
 * Serializable pair of a file path and its thumbnail, the image held as a
 * SerializableBufferedImage.
 */
package uap.pub.fs.domain.basic;

import java.io.Serializable;

public class ImageThumbnail implements Serializable {

	private static final long serialVersionUID = -4070678655824998090L;
	
	private String filePath;
	
	private SerializableBufferedImage thumbnail;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public SerializableBufferedImage getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(SerializableBufferedImage thumbnail) {
		this.thumbnail = thumbnail;
	}

}
