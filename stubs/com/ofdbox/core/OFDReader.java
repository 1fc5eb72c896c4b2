/*
 * Stand-in for the ofdbox OFD reader: hands on to the ofdrw reader.
 */
package com.ofdbox.core;

import java.io.File;
import java.io.IOException;

import com.ofdbox.core.model.OFD;

public class OFDReader {

    private final Config config = new Config();

    public Config getConfig() {
        return config;
    }

    public OFD read(File file) throws IOException {
        return new OFD(new org.ofdrw.reader.OFDReader(file.toPath()));
    }

    public static class Config {

        private boolean valid = true;

        /** ofdrw reads without schema validation, so the flag is only kept. */
        public void setValid(boolean valid) {
            this.valid = valid;
        }

        public boolean isValid() {
            return valid;
        }
    }
}
