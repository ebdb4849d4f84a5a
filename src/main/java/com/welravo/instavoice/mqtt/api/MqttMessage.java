package com.welravo.instavoice.mqtt.api;

import com.welravo.instavoice.mqtt.impl.MqttException;

/**
 * Used to hold details of an MQTT message
 */
public interface MqttMessage {
	
	/**
	 * Returns the message QoS level
	 */
	int getQos();
		
	/**
	 * Returns a byte representation of the message payload
	 * @return message payload as bytes
	 * @throws MqttException if for any reason it is
	 * not possible to get the message payload as a byte array
	 */
	byte[] getPayload() throws MqttException;

	/**
	 * Whether the message is retained; publish copies this onto the outgoing Paho message.
	 */
	boolean isRetained();

}
