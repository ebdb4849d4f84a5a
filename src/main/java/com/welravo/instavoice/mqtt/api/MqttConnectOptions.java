package com.welravo.instavoice.mqtt.api;

import javax.net.ssl.SSLSocketFactory;

/**
 * Holds MQTT client's connection properties
 */
public interface MqttConnectOptions {

	/**
	 * Sets the desired keep alive interval. This is the time that the client will wait
	 * before sending a PING request to the server. This allows the client to know that
	 * a connection has not been lost without waiting for a long period of time.
	 * 
	 * <p>Defaults to 20 seconds.</p>
	 * @param keepAliveInterval the interval, measured in seconds
	 */
	void setKeepAliveInterval(short keepAliveInterval);

	/**
	 * Returns the keep alive interval in seconds
	 * @see #setKeepAliveInterval(short)
	 */
	int getKeepAliveInterval();

	/**
	 * Sets the socket factory that will be used when connecting, and subsequently, 
	 * a socket to communicate with an MQTT broker over a secure connection.
	 * @see #getSocketFactory()
	 */
	void setSocketFactory(SSLSocketFactory sslSocketFactory);

	/**
	 * Returns the socket factory to use to connect over a secure connection
	 * @see #setSocketFactory(SSLSocketFactory)
	 */
	SSLSocketFactory getSocketFactory();

	/**
	 * Sets whether the client and server should remember state across restarts and reconnects
	 */
	void setCleanSession(boolean cleanSession);
	
	/**
	 * Returns whether the client and server should remember state across restarts and reconnects
	 */
	boolean isCleanSession();
	
	/**
	 * Sets the user name to use for the connection.
	 * @param userName the username to connect to the MQTT server.
	 */
	void setUserName(String userName);

	/**
	 * Returns the user name to use for the connection.
	 */
	String getUserName();
	
	/**
	 * Sets the password to use for the connection
	 * @param password the password to use for the connection to the MQTT server.
	 */
	void setPassword(char[] password);

	/**
	 * Returns the password to use for the connection
	 */
	char[] getPassword();
}
