/*
 * Serializable holder for a BufferedImage. The image field is transient, so the custom writeObject
 * and readObject carry it as a PNG byte array after the default fields.
 */
package uap.pub.fs.domain.basic;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.imageio.ImageIO;

/**
 * A BufferedImage that can travel in a serialized reply: it is written as PNG.
 */
public class SerializableBufferedImage implements Serializable {

	private static final long serialVersionUID = 1L;

	private transient BufferedImage image;

	public SerializableBufferedImage(BufferedImage image) {
		this.image = image;
	}

	public BufferedImage getImage() {
		return image;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// ImageIO.write rejects a null image with IllegalArgumentException, so a holder built with
		// null cannot be serialized.
		ImageIO.write(image, "png", png);
		out.writeObject(png.toByteArray());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Must read in the same order writeObject wrote; ImageIO.read yields null when no reader
		// fits the bytes.
		image = ImageIO.read(new ByteArrayInputStream((byte[]) in.readObject()));
	}
}
