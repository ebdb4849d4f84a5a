/*
 * Wraps a cause; it extends Throwable, so catch (Exception) does not catch it.
 */
package com.welravo.instavoice.mqtt.impl;

public class MqttException extends Throwable {

	private static final long serialVersionUID = 9097334807440223499L;

	public MqttException(Throwable cause) {
		super(cause);
	}

}
