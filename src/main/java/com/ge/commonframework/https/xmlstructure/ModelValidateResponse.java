/*
 * Reads the required status child of a modelvalidateresponse XML element into a string.
 */
package com.ge.commonframework.https.xmlstructure;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "modelvalidateresponse")
public class ModelValidateResponse {

    @Element(name = "status")
    public String status;
}
