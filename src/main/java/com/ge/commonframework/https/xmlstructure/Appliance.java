/*
 * Maps one appliance XML element to public string fields through Simple XML annotations, one field
 * per child element.
 */
package com.ge.commonframework.https.xmlstructure;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "appliance")
@SuppressWarnings({"unused", "WeakerAccess"})
public class Appliance {

    @Element(name = "jidfull")
    public String jidfull;

    // Optional, as is serial; the other four elements are required, so a document missing any of
    // them fails deserialization.
    @Element(name = "nickname", required = false)
    public String nickname;

    @Element(name = "serial", required = false)
    public String serial;

    @Element(name = "mac")
    public String mac;

    @Element(name = "model")
    public String model;

    @Element(name = "type")
    public String type;
}
