package com.ge.commonframework.connection;

/**
 * Encapsulates network connection data
 *
 */
public class NetworkEvent {

    public final static int NETWORK_ERROR = 1;
    public final static int WIFI_SUCCESS = 2;
    public final static int CELLULAR_SUCCESS = 3;

    // the label to identify this object
    private String label = "";

    // the ssid of the current connection
    private String ssid = "";

    // the details
    private String detail = "";

    // The connection type
    private int type = NetworkEvent.NETWORK_ERROR;

    /**
     * Set the connection type
     *
     * @param type the connection type
     */
    public void setType(int type) {
        this.type = type;
    }

     /**
     * Set the SSID
     *
     * @param ssid the SSID of the current connection
     */
    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    /**
     * Get the SSID
     *
     * @return the SSID of the current connection
     */
    public String getSsid() {
        return this.ssid;
    }

    /**
     * Get the connection type
     *
     * @return the connection type
     */
    public int getType() {
        return this.type;
    }
}
