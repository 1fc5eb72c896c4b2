/*
 * Stand-in for the ofdbox page renderer: hands on to ofdrw's ImageMaker.
 */
package com.ofdbox.convertor.img;

import java.awt.image.BufferedImage;

import org.ofdrw.converter.ImageMaker;

import com.ofdbox.core.model.document.Document;
import com.ofdbox.core.model.page.Page;

public class Ofd2Img {

    private final Config config = new Config();

    /** the maker of the last document and resolution, reused for its other pages */
    private ImageMaker maker;

    private Document makerDocument;

    private int makerDpi;

    public Config getConfig() {
        return config;
    }

    public BufferedImage toImage(Page page, int dpi) {
        if (maker == null || makerDocument != page.getDocument() || makerDpi != dpi) {
            // the callers' "dpi" counts pixels per millimetre of the page (15 gives a readable page),
            // as ofdrw does
            maker = new ImageMaker(page.getDocument().getReader(), dpi);
            makerDocument = page.getDocument();
            makerDpi = dpi;
        }
        maker.config.setDrawBoundary(config.drawBoundary);
        return maker.makePage(page.getIndex());
    }

    public static class Config {

        private boolean drawBoundary;

        public void setDrawBoundary(boolean drawBoundary) {
            this.drawBoundary = drawBoundary;
        }
    }
}
