/*
 * Holds the appliance entries of an appliances XML document, each read into an Appliance object.
 */
package com.ge.commonframework.https.xmlstructure;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "appliances")
@SuppressWarnings({"unused", "WeakerAccess"})
public class Appliances {

    // Inline means entries sit directly under the root with no wrapper element; when none are
    // present the list may stay null.
    @ElementList(name = "appliance", inline = true, required = false)
    public List<Appliance> appliances;
}
