package com.welravo.instavoice.mqtt.impl;

import com.welravo.instavoice.mqtt.api.MqttMessage;

/**
 * Used to hold details of an MQTT message
 */
public class MqttMessageImpl implements MqttMessage {

	/**
	 * QoS stays 0 unless setQos is called before publish reads it.
	 */
	private int qos=0;
	private byte[] payload;
	
	public MqttMessageImpl(byte[] payload)
	{
		// The payload array is kept by reference, not copied.
		this.payload=payload;
	}
	
	@Override
	public int getQos() {
		return qos;
	}

	/**
	 * Returns a byte representation of the message payload
	 * @return message payload as bytes
	 * 
	 */
	@Override
	public byte[] getPayload()  {
		return payload;
	}
	
	/**
	 * Sets the message QoS to the specified level
	 */
	public void setQos(int qos)
	{
		this.qos=qos;
	}

	@Override
	public boolean isRetained() {
		// Never retained, so publish always sends with retained set to false.
		return false;
	}

}
