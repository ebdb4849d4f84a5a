/*
 * Plain holder for one broker's host, port, credentials and topic.
 */
package com.welravo.instavoice.mqtt;

public class BrokerConfig {
	public String host;
	public int port;
	public String userName;
	public String password;
	public String topic;
}
