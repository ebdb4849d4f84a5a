/*
 * Plain holder for connection settings, which PahoMqttClient.connect copies field by field into
 * Paho's own options.
 */
package com.welravo.instavoice.mqtt.impl;

import com.welravo.instavoice.mqtt.api.MqttConnectOptions;

import javax.net.ssl.SSLSocketFactory;

public class MqttConnectOptionsImpl implements MqttConnectOptions  {

	/**
	 * Unset means false.
	 */
	private boolean cleanSession;
	/**
	 * Measured in seconds with a default of 20; because the setter takes a short, the largest
	 * value it can set is 32767.
	 */
	private int keepAliveInterval = 20;
	private String userName;
	/**
	 * The array is kept by reference, so later changes by the caller show through getPassword.
	 */
	private char[] password;
	/**
	 * Null makes connect leave Paho's default socket factory in place.
	 */
	private SSLSocketFactory socketFactory=null;

	@Override
	public void setCleanSession(boolean cleanSession) {
		this.cleanSession=cleanSession;
	}

	@Override
	public int getKeepAliveInterval() {
		return keepAliveInterval;
	}

	@Override
	public boolean isCleanSession() {
		return cleanSession;
	}

	@Override
	public SSLSocketFactory getSocketFactory() {
		return socketFactory;
	}

	@Override
	public char[] getPassword() {
		return password;
	}

	@Override
	public void setKeepAliveInterval(short keepAliveInterval) {
		this.keepAliveInterval=keepAliveInterval;
	}

	@Override
	public void setUserName(String userName) {
		this.userName=userName;
	}

	@Override
	public void setPassword(char[] password) {
		this.password=password;
	}

	@Override
	public String getUserName() {
		return userName;
	}

	@Override
	public void setSocketFactory(SSLSocketFactory socketFactory) {
		this.socketFactory=socketFactory;
	}

}
