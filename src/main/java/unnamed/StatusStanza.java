package unnamed;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * A receipt stanza, read from its XML text:
 * {@code <received><id>ORIG_ID</id><type>c2c|s2c</type><ts>MS</ts></received>} (delivery, by the
 * peer or by the server) or {@code <read><id>ORIG_ID</id><ts>MS</ts></read>}. Whether it is a read
 * receipt is set by StanzaParser from the element name.
 */
public class StatusStanza extends ParsedStanza {

    private String from, messageId, receiptType, timestamp;
    private boolean read;

    public StatusStanza(String xml) {
        parse(xml);
    }

    public void parse(String xml) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            String currentText = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("message".equals(name)) {
                            from = parser.getAttributeValue(null, "from");
                        }
                        currentText = null;
                        break;

                    case XmlPullParser.TEXT:
                        currentText = parser.getText().trim();
                        break;

                    case XmlPullParser.END_TAG:
                        // Local names at any depth, namespaces ignored, as for chat messages.
                        if ("id".equals(name)) {
                            messageId = currentText;
                        } else if ("type".equals(name)) {
                            receiptType = currentText;
                        } else if ("ts".equals(name)) {
                            timestamp = currentText;
                        }
                        break;

                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getFrom() {
        return from;
    }

    /** Id of the original message this receipt is about. */
    public String getMessageId() {
        return messageId;
    }

    /** "s2c" (server got it) or "c2c" (peer got it); null for a read receipt. */
    public String getReceiptType() {
        return receiptType;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
