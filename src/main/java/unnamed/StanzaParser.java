/*
 * Classifies a raw XML stanza string by its first recognised start tag. A received or read tag
 * gives a StatusStanza with the read flag set to match, an x tag gives an IncomingMessage, and
 * both get the whole original string. The result is computed once in the constructor and read back
 * through getStanza. It is null when no such tag appears or parsing fails.
 */
package unnamed;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class StanzaParser
{

    private ParsedStanza stanza;

    public StanzaParser(String xml)
    {

        stanza = parseStanza(xml);
    }

    public ParsedStanza parseStanza(String xml)
    {

        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory
                    .newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(new StringReader(xml));
            int eventType = xpp.getEventType();

            // Tags are checked in document order, so in <message><read/><x/></message> the read
            // tag wins.
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                String name = xpp.getName();
                if (eventType == XmlPullParser.START_TAG)
                {
                    if(name.equals("received") || name.equals("read"))
                    {
                        StatusStanza stanza = new StatusStanza(xml);
                        if(name.equals("read"))
                        {
                            stanza.setRead(true);
                        }
                        else
                            stanza.setRead(false);
                        return stanza;
                    }
                    else if(name.equals("x"))
                    {
                        IncomingMessage message = new IncomingMessage(xml);
                        return message;
                    }
                }
                eventType = xpp.next();
            }
        }
        catch (Exception e)
        {
            // Errors are only printed, which leaves the null result.
            e.printStackTrace();
        }

        return null;

    }

    public ParsedStanza getStanza() {
        return stanza;
    }
}
