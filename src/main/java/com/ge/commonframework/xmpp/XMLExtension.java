package com.ge.commonframework.xmpp;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * Carries a request to an appliance as the raw XML of the message body
 * ("<body><request>...</request></body>"). toXML() returns that text unescaped, so it goes on the
 * wire as it was added.
 */
public class XMLExtension implements PacketExtension {
    private final StringBuilder body = new StringBuilder();

    public void addBody(String xml) {
        body.append(xml);
    }

    @Override
    public String getElementName() {
        return "body";
    }

    @Override
    public String getNamespace() {
        return "";
    }

    @Override
    public String toXML() {
        return body.toString();
    }
}
