package uap.bs.fs.thumb;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import org.apache.commons.lang3.StringUtils;

/**
 * Thumbnails of stored images: which types have one, where it is stored beside its image, and
 * how it is scaled.
 */
public class ThumbnailImageUtils {

	private static final String[] SUPPORTED_TYPES = { "jpg", "jpeg", "png", "gif", "bmp" };

	private static final ImageResizer RESIZER = new ImageResizer();

	public static boolean isSupportedType(String fileType) {
		if (StringUtils.isEmpty(fileType)) {
			return false;
		}
		for (String type : SUPPORTED_TYPES) {
			if (type.equalsIgnoreCase(fileType)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * "a/b/c.jpg" in 100x80 gives "a/b/c_100x80.jpg".
	 */
	public static String getThumbnailName(String storePath, String fileType, int width, int height) {
		String base = storePath;
		int dot = storePath.lastIndexOf('.');
		if (dot > storePath.lastIndexOf('/')) {
			base = storePath.substring(0, dot);
		}
		return base + "_" + width + "x" + height + "." + fileType.toLowerCase();
	}

	public static ImageResizer getImageResizerAlogrithm() {
		return RESIZER;
	}

	/**
	 * Scales an image to the given size with bilinear interpolation.
	 */
	public static class ImageResizer {

		public BufferedImage resize(BufferedImage src, int width, int height) {
			int type = src.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_RGB : src.getType();
			BufferedImage dest = new BufferedImage(width, height, type);
			Graphics2D g = dest.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(src, 0, 0, width, height, null);
			g.dispose();
			return dest;
		}
	}
}
