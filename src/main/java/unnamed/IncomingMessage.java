/*
 * Turns one raw XMPP message stanza string into plain string fields using an XmlPullParser, and
 * the constructor runs the parse once. The from, to, type and id fields come from the attributes
 * of the "message" element. The other fields take the trimmed text of child elements such as
 * subject, body, ts, mime, i and m, set when each element's end tag is reached. The getters return
 * those values as parsed, and a field stays null when its element or attribute is absent.
 */
package unnamed;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class IncomingMessage extends ParsedStanza {

    private String from, to, type, mime, id, timestamp, subject, body, size, preview, url, user, desc, itemIndex, messageKind;

    /**
     * Parsing runs inside the constructor and never throws out of it. A malformed string still
     * yields an object: fields read before the failure keep their values and the rest stay null.
     */
    public IncomingMessage(String msg) {
        parse(msg);
    }

    public void parse(String rawMsg) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespace awareness on, getName returns the local name without any prefix, so
            // the tag checks below match on local names only.
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            parser.setInput(new StringReader(rawMsg));
            int eventType = parser.getEventType();

            // currentText is cleared at each START_TAG. At an END_TAG it holds the last text event
            // read since then, trimmed, or "" if none. Whitespace between elements trims to
            // "".
            String currentTag = null, currentText = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // The name is read on every event. It is null for TEXT events, which do not use
                // it; at an END_TAG it picks which field receives currentText.
                currentTag = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        currentText = "";
                        if ("message".equals(currentTag)) {
                            // Attributes are read only from the "message" element, and those of
                            // every other element are ignored.
                            from = parser.getAttributeValue(null, "from");
                            to = parser.getAttributeValue(null, "to");
                            type = parser.getAttributeValue(null, "type");
                            id = parser.getAttributeValue(null, "id");
                        }
                        break;

                    case XmlPullParser.TEXT:
                        currentText = parser.getText().trim();
                        break;

                    case XmlPullParser.END_TAG:
                        // The match ignores depth, so an element with one of these names anywhere
                        // in the stanza sets the field, and a repeated name keeps its last value.
                        // An empty element such as <body/> sets the field to "" rather than
                        // leaving it null.
                        if ("subject".equals(currentTag)) {
                            subject = currentText;
                        } else if ("body".equals(currentTag)) {
                            body = currentText;
                        } else if ("size".equals(currentTag)) {
                            size = currentText;
                        } else if ("url".equals(currentTag)) {
                            url = currentText;
                        } else if ("preview".equals(currentTag)) {
                            preview = currentText;
                        } else if ("user".equals(currentTag)) {
                            user = currentText;
                        } else if ("desc".equals(currentTag)) {
                            desc = currentText;
                        } else if ("ts".equals(currentTag)) {
                            timestamp = currentText;
                        } else if ("mime".equals(currentTag)) {
                            mime = currentText;
                        } else if ("i".equals(currentTag)) {
                            itemIndex = currentText;
                        } else if ("m".equals(currentTag)) {
                            messageKind = currentText;
                        }

                        break;

                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // A failure while creating the parser or reading the stanza prints the trace and ends
            // parsing, leaving the remaining fields null.
            e.printStackTrace();
        }
    }

    public String getFrom() {

        return from;
    }

    public String getMime() {

        return mime;
    }

    public String getId() {

        return id;
    }

    public String getTimestamp() {

        return timestamp;
    }

    public String getSubject() {

        return subject;
    }

    public String getBody() {

        return body;
    }

    public String getSize() {

        return size;
    }

    public String getPreview() {

        return preview;
    }

    public String getUrl() {

        return url;
    }

    public String getItemIndex() {
        return itemIndex;
    }

    public String getMessageKind() {
        return messageKind;
    }
}
