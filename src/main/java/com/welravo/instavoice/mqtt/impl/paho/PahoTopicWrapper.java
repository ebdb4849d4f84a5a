/*
 * Adapts a Paho topic to the app's MqttTopic; the name comes from Paho, but getQos returns 0 for
 * every topic.
 */
package com.welravo.instavoice.mqtt.impl.paho;

import com.welravo.instavoice.mqtt.api.MqttTopic;

public class PahoTopicWrapper implements MqttTopic {
	private org.eclipse.paho.client.mqttv3.MqttTopic pahoTopic;

	public PahoTopicWrapper(org.eclipse.paho.client.mqttv3.MqttTopic pahoTopic)
	{
		this.pahoTopic=pahoTopic;
	}

	@Override
	public String getName() {
		return pahoTopic.getName();
	}

	@Override
	public int getQos() {
		return 0;
	}
}
