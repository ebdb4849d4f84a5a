/*
 * Mutable topic name and QoS pair for subscribe and publish; the QoS stays 0 unless setQos is
 * called.
 */
package com.welravo.instavoice.mqtt.impl;

import com.welravo.instavoice.mqtt.api.MqttTopic;

public class MqttTopicImpl implements MqttTopic {
	
	private String name;
	private int qos=0;
	
	public MqttTopicImpl(String topicName)
	{
		setName(topicName);
	}
	public void setName(String name)
	{
		this.name=name;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setQos(int qos)
	{
		this.qos=qos;
	}
	
	@Override
		public int getQos() {
			return qos;
		}	
}
