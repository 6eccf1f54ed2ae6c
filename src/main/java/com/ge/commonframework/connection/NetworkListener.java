package com.ge.commonframework.connection;

/**
 * NetworkListener interface
 *
 * The client who wishes to receive network state change notifications must implement this
 *
 */
public interface NetworkListener {

    public void onNetworkAvailable(NetworkEvent event);
    public void onNetworkLost(NetworkEvent event);

}
