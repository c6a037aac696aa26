/*
 * Smack IQ whose child element, named by the constructor, is closed at once and sent with no
 * children.
 */
package unnamed;

import org.jivesoftware.smack.packet.IQ;

public class LastSeenQuery extends IQ
{

    public LastSeenQuery(String elementName, String namespace) {
        super(elementName, namespace);
    }

    @Override
    public IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml)
    {
        xml.rightAngleBracket();
        return xml;
    }

}
