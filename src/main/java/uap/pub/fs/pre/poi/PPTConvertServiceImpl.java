/*
 * Converts a PowerPoint stream to one HTML page in which each slide is a base64 image. convertHtml
 * picks the parser by the path's last letter, and both parsers hand their slideshow to toHtml.
 * toHtml draws every slide onto a white canvas of the show's page size and closes the slideshow
 * when it is done. The finished page is written to out as UTF-8 and also returned; out is not
 * closed here.
 */
package uap.pub.fs.pre.poi;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.sl.usermodel.Slide;
import org.apache.poi.sl.usermodel.SlideShow;
import org.apache.poi.xslf.usermodel.XMLSlideShow;

/**
 * PowerPoint to HTML with POI: each slide drawn as an image in the interface's format, embedded in
 * the page. The HTML is written to out and returned.
 */
public class PPTConvertServiceImpl implements IPoiConvertService {

    @Override
    public String convertHtml(String filePath, InputStream input, OutputStream out) throws Exception {
        // Only the last character is tested: "a.pptx" goes to the XML reader and "a.ppt" to the
        // binary one, so any other path that ends in "x" is also read as XML.
        String html = filePath.endsWith("x") ? convertXFile(input) : convertBaseFile(input);
        out.write(html.getBytes(StandardCharsets.UTF_8));
        return html;
    }

    @Override
    public String convertBaseFile(InputStream input) throws Exception {
        return toHtml(new HSLFSlideShow(input));
    }

    @Override
    public String convertXFile(InputStream input) throws Exception {
        return toHtml(new XMLSlideShow(input));
    }

    /**
     * toHtml owns the slideshow and closes it in the finally block even when drawing or encoding
     * fails, so callers must not use it afterwards.
     */
    private String toHtml(SlideShow<?, ?> slideShow) throws IOException {
        try {
            Dimension size = slideShow.getPageSize();
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"></head><body style=\"background-color: #fff;\">");
            for (Slide<?, ?> slide : slideShow.getSlides()) {
                BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
                Graphics2D graphics = image.createGraphics();
                // A new TYPE_INT_RGB image starts black, so without this white fill the
                // transparent parts of a slide would come out black.
                graphics.setPaint(Color.WHITE);
                graphics.fill(new Rectangle(size));
                slide.draw(graphics);
                graphics.dispose();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // format is used twice: as the ImageIO writer name here and as the subtype of the
                // data URI below, so the two always match.
                ImageIO.write(image, format, bytes);
                // max-width 100% only shrinks a slide wider than the page; narrower slides keep
                // their pixel size.
                html.append("<p><img style=\"max-width: 100%\" src=\"data:image/").append(format).append(";base64,")
                        .append(Base64.getEncoder().encodeToString(bytes.toByteArray())).append("\" /></p>");
            }
            return html.append("</body></html>").toString();
        } finally {
            slideShow.close();
        }
    }
}
