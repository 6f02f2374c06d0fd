/*
 * Parses an XML clip list through XmlParser and flattens each element into "name attr=value" text.
 * It then checks that entities come back unescaped, and that the text toString writes parses back
 * to the same description.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.StringReader;

import org.junit.Test;

public class ClipsDbXmlTest {

    /**
     * The entities must come back decoded: "Tom &amp; Jerry" as "Tom & Jerry", and &quot;2&quot;
     * as "2" in quotes.
     */
    private static final String DB = "<db><add id=\"c1\" title=\"Tom &amp; Jerry\" durs=\"185;60\" stat=\"ready\" />\n"
            + "<add id=\"c2\" url=\"http://host/a?b=1&amp;c=&quot;2&quot;\" stat=\"saving\" />\n</db>";

    private static DocumentFragment parse(String xml) throws IOException {
        XmlParser parser = new XmlParser();
        parser.setInput(new XmlReader(new StringReader(xml)));
        return parser.getDocument();
    }

    /** The "add" elements of the document, as OfflineClipManager.loadFromStream walks them. */
    private static String describe(DocumentFragment doc) {
        // Gives one ';'-terminated entry per element, in document order, with the attributes in
        // attributeAt order, e.g. "add id=c1 title=Tom & Jerry durs=185;60 stat=ready;".
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < doc.getChildCount(); i++) {
            if (doc.getNodeType(i) != 4) {
                continue;
            }
            XmlElement element = doc.getElement(i);
            out.append(element.getNodeName());
            for (int a = 0; a < element.attributeCount(); a++) {
                out.append(' ').append(element.attributeAt(a).getName()).append('=').append(element.attributeAt(a).getValue());
            }
            out.append(';');
        }
        return out.toString();
    }

    @Test
    public void readsTheAddEntriesWithUnescapedValues() throws IOException {
        assertEquals("add id=c1 title=Tom & Jerry durs=185;60 stat=ready;"
                + "add id=c2 url=http://host/a?b=1&c=\"2\" stat=saving;", describe(parse(DB)));
    }

    @Test
    public void writtenDocumentReadsBackTheSame() throws IOException {
        // Comparing descriptions rather than the raw text lets the written form differ from DB in
        // escaping or spacing, as long as the values match.
        String written = parse(DB).toString();
        assertEquals(describe(parse(DB)), describe(parse(written)));
    }
}
