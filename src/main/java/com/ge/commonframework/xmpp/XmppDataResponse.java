package com.ge.commonframework.xmpp;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Holds a message received over XMPP, or a parsed request with its ERD values.
 *
 *  jid : This contains the data (JID)
 * message : This contains the message
 */
public class XmppDataResponse
{

    private String method = "";
    private String uri = "";
    private String id = "";
    private String jid = "";
    private String message = "";

    private JSONObject erdValues = null;
    private String erdKey = "";
    private String erdValue = "";


    /**
     * Constructor of the class. Constructs the object initializing JID and Message.
     *
     * @param jid
     * @param message
     */
    public XmppDataResponse(String jid, String message)
    {
        this.jid = jid;
        this.message = message;
    }

    /**
     * Constructor that get JID, method, uri, id and erdValues as input.
     *
     * @param jid
     * @param method
     * @param uri
     * @param id
     * @param erdValues
     */
    public XmppDataResponse(String jid, String method, String uri, String id, JSONObject erdValues)
    {
        this.method = method;
        this.uri = uri;
        this.id = id;
        this.erdValues = erdValues;
        this.jid = jid;
        extractErdKeyAndValue();
    }

    /**
     * Gets the erd values obtained in JSON format.
     *
     * @return Returns the erdValues
     */
    public JSONObject getErdValues()
    {
        return erdValues;
    }

    /**
     * Gets the XMPP method.
     *
     * @return string
     */
    public String getMethod()
    {
        return method;
    }

    /**
     * Gets the uri contained in the JSON message.
     *
     * @return uri
     */
    public String getUri()
    {
        return uri;
    }

    /**
     * Gets the ID contained in the JSON message.
     *
     * @return id
     */
    public String getId()
    {
        return id;
    }

    /**
     * Gets the name of the JID.
     *
     * @return name of the jid
     */
    public String getJid()
    {
        return jid;
    }

    /**
     * Retrieves the message.
     *
     * @return message
     */
    public String getMessage()
    {
        return message;
    }

    public String getErdValue()
    {
        return erdValue;
    }

    public String getErdKey()
    {
        return erdKey;
    }

    /**
     * Private method to extract the ERD and its associated value.
     */
    private void extractErdKeyAndValue()
    {
        try
        {
            if (method.toLowerCase().equals("publish") || method.toLowerCase().equals("post"))
            {
                Iterator<String> keys = erdValues.keys();
                while (keys.hasNext())
                {
                    erdKey = keys.next().toString();
                    erdValue = erdValues.get(erdKey).toString();
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
