package com.velnovex.view;

/**
 * Keeps the parsed VAST document of the full-screen video that Main hands to AdActivity.
 */
final class ParserFactory {

    /**
     * Holds one document; each setParser replaces it, and it stays null until one is set.
     */
    private static XmlParser parser;

    private ParserFactory() {
    }

    static synchronized void setParser(XmlParser vast) {
        parser = vast;
    }

    static synchronized XmlParser getParser() {
        return parser;
    }
}
