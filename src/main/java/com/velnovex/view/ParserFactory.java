package com.velnovex.view;

/**
 * Keeps the parsed VAST document for AdActivity.
 */
final class ParserFactory {

    private static XmlParser parser;

    private ParserFactory() {
    }

    static XmlParser getParser() {
        return parser;
    }
}
