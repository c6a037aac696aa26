/*
 * Builds the XML payload of a Smack stanza extension. Callers set a type, plus the fields that
 * type uses, through the setters. toXML then picks one fixed template by type and escapes each
 * value with escapeXml. An unrecognised or unset type yields an empty string.
 */
package unnamed;

import org.jivesoftware.smack.packet.ExtensionElement;

public class MessageExtension implements ExtensionElement
{
    private String user;
    private String description;
    private String size;
    private String url;
    private String preview;
    private String timestamp;
    private String mime;
    private String id;
    /**
     * Selects the template in toXML; it is compared with equals, so case matters and null matches
     * no branch.
     */
    private String type;


    private String itemIndex;
    public void setItemIndex(String itemIndex) {
        this.itemIndex = itemIndex;
    }

    private String message;
    public void setMessage(String message) {
        this.message = message;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }


    @Override
    public String getNamespace() {
        return "";
    }

    @Override
    public String getElementName() {
        return "";
    }

    @Override
    public CharSequence toXML() {
     // For example, type read with id 42 and timestamp 9 yields <read> <id>42</id> <ts>9</ts>
     // </read>; the spaces between tags are part of every template.
     if ("x".equals(type)) {
            return "<x> <ts>" + escapeXml(timestamp) + "</ts> <mime>" + escapeXml(mime) + "</mime> </x>";
        } else if ("interestAttached".equals(type)) {
            return "<attachment> <user>" + escapeXml(user) + "</user> <desc>" + escapeXml(description) + "</desc> </attachment>";
        } else if ("imageAttached".equals(type)) {
            // Values here sit between spaces inside their tags, so size 10 becomes <size> 10
            // </size> and a reader that does not trim sees the padding.
            return "<attachment> <size> " + escapeXml(size) + " </size> <url> " + escapeXml(url) + " </url> <preview> " + escapeXml(preview) + " </preview> </attachment>";
        } else if ("read".equals(type)) {
            return "<read> <id>" + escapeXml(id) + "</id> <ts>" + escapeXml(timestamp) + "</ts> </read>";
        } else if ("received".equals(type)) {
            // The type element is always the literal c2c; the type field only chooses this branch.
            return "<received> <id>" + escapeXml(id) + "</id> <type>c2c</type> <ts>" + escapeXml(timestamp) + "</ts> </received>";
        } else if ("shareListingAttachment".equals(type)) {
            // Uses the short tags att, i and m; itemIndex and message are read only by this
            // branch.
            return "<att> <i>" + escapeXml(itemIndex) + "</i> <m>" + escapeXml(message) + "</m> </att>";
        } else {
            return "";
        }
    }

    /**
     * Escapes the five XML special characters, so a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
     * Input that is already escaped gets escaped again, and a null field is written as the text
     * null.
     */
    private static String escapeXml(String value) {
        String text = String.valueOf(value);
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
