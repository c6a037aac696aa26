package unnamed;

/**
 * Common base of the app's own message stanza models read back from the stanza XML: a chat message
 * ({@link IncomingMessage}) or a delivery/read receipt ({@link StatusStanza}). StanzaParser returns
 * one of them and StanzaHandler tells them apart with instanceof.
 */
public abstract class ParsedStanza {
}
