/*
 * Calls LocalCommandProcessor.process directly, without an Android host, to check spoken line
 * breaks and deletions in text with leading spaces or line breaks.
 */
package com.zalverel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LocalCommandProcessorTest {

    private static String text(String speech, String currentText) {
        // Passes no dictionary and keeps only the result's text.
        return LocalCommandProcessor.process(speech, currentText, null).text;
    }

    @Test
    public void lineBreaksAndWhitespaceAroundWordsAreKeptApart() {
        assertEquals("ola\ntudo bem", text("ola nova linha tudo bem", ""));
        assertEquals("ola\n", text("ola nova linha", ""));
        assertEquals("\n", text("pular linha", ""));
        assertEquals("amigo", text("apaga bom dia", "  Bom dia amigo"));
        assertEquals("Oi", text("apaga a ultima palavra", "Oi\nTudo"));
    }
}
