/*
 * Builds a new SAXParserFactory with default settings on every call and returns a fresh SAXParser
 * from it; nothing is cached or shared.
 */
package fendetor.baseapp.xml.tool;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Creates the XML parsers of the platform tools.
 */
public class XMLInstanceGenerate {

	public static SAXParser getSAXParser() throws ParserConfigurationException, SAXException {
		return SAXParserFactory.newInstance().newSAXParser();
	}
}
