/*
 * Implements the app's MqttClient on top of a synchronous Paho client. It translates the app's
 * options, topics and messages into Paho objects and wraps Paho failures in the app's
 * MqttException. The single Paho client is created in the constructor and every method works on
 * it. connect ends any existing session before opening a new one. setCallback forwards arrivals
 * and connection loss to the app's listener, wrapping each topic and message.
 */
package com.welravo.instavoice.mqtt.impl.paho;

import com.welravo.instavoice.mqtt.api.MqttClient;
import com.welravo.instavoice.mqtt.api.MqttConnectOptions;
import com.welravo.instavoice.mqtt.api.MqttListener;
import com.welravo.instavoice.mqtt.api.MqttMessage;
import com.welravo.instavoice.mqtt.api.MqttTopic;
import com.welravo.instavoice.mqtt.impl.MqttException;

import javax.net.ssl.SSLSocketFactory;

import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;

public class PahoMqttClient implements MqttClient {


    private org.eclipse.paho.client.mqttv3.MqttClient pahoClient;

    public PahoMqttClient(String serverUri, String clientId, org.eclipse.paho.client.mqttv3.MqttClientPersistence pahoPersistence) throws MqttException
    {
        try {
			this.pahoClient = new org.eclipse.paho.client.mqttv3.MqttClient(serverUri, clientId, pahoPersistence);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			// Paho construction failures reach the factory caller as the app's MqttException.
			throw new MqttException(e);
		}
    }
	@Override
	public void connect(MqttConnectOptions options) throws MqttException  {
		// Calling connect on a connected client first ends the old session, so a repeat call
		// applies the new options.
		if(pahoClient.isConnected()){
			disconnect();
		}
		org.eclipse.paho.client.mqttv3.MqttConnectOptions connectOptions = new org.eclipse.paho.client.mqttv3.MqttConnectOptions();
		connectOptions.setCleanSession(options.isCleanSession());
		connectOptions.setKeepAliveInterval(options.getKeepAliveInterval());
		connectOptions.setUserName(options.getUserName());
		connectOptions.setPassword(options.getPassword());
		SSLSocketFactory s = options.getSocketFactory();
		// Only a non-null factory is passed on; a null one leaves Paho's default in place.
		if(s != null) connectOptions.setSocketFactory(s);

		// MqttSecurityException is a subclass of Paho's MqttException and must be caught first. A
		// login or authorization the broker rejects is thrown as the app's MqttException too, so
		// callers take their failure path.
		try {
			pahoClient.connect(connectOptions);
		} catch (MqttSecurityException e) {
			throw new MqttException(e);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}

	@Override
	public void publish(MqttTopic topic, MqttMessage message) throws MqttException {
		// The Paho topic is looked up by name on each call; the QoS of the app topic is not used,
		// only the QoS of the message.
		org.eclipse.paho.client.mqttv3.MqttTopic pahoTopic=pahoClient.getTopic(topic.getName());

		org.eclipse.paho.client.mqttv3.MqttMessage pahoMessage = new org.eclipse.paho.client.mqttv3.MqttMessage();
		pahoMessage.setRetained(message.isRetained());
		pahoMessage.setQos(message.getQos());
		pahoMessage.setPayload(message.getPayload());
		try {
			pahoTopic.publish(pahoMessage);
		} catch (MqttPersistenceException e) {
			e.printStackTrace();
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}

	@Override
	public void subscribe(MqttTopic[] mqttTopics) throws MqttException {
		
		// Names and QoS levels are copied into two parallel arrays at matching indexes, the form
		// Paho's subscribe takes.
		int numberOfTopics=mqttTopics.length;
		String[] topicNames = new String[numberOfTopics];
		int[]   topicQoss= new int[numberOfTopics];
		for(int i=0;i<numberOfTopics;i++)
		{
			topicNames[i]=mqttTopics[i].getName();
			topicQoss[i]=mqttTopics[i].getQos();
		}
		try {
			pahoClient.subscribe(topicNames, topicQoss);
		} catch (MqttSecurityException e) {
			throw new MqttException(e);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}

	@Override
	public void disconnect() throws MqttException {
		// Disconnecting a client that is not connected returns without error.
		if(!pahoClient.isConnected())	return;
		
		try {
			pahoClient.disconnect();
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}

	@Override
	public boolean isConnected() {
		return (pahoClient.isConnected());
	}
	@Override
	public void setCallback(final MqttListener listener) throws MqttException {
		
			pahoClient.setCallback(new org.eclipse.paho.client.mqttv3.MqttCallback() {
								
				@Override
				public void messageArrived(String topic, org.eclipse.paho.client.mqttv3.MqttMessage message) {			
					// Fresh wrappers are made for each arrival; the topic wrapper reports QoS 0,
					// so the QoS of the message is the one to rely on.
					listener.messageArrived2(new PahoTopicWrapper(pahoClient.getTopic(topic)),new PahoMessageWrapper(message));
				}
				
				@Override
				public void deliveryComplete(org.eclipse.paho.client.mqttv3.IMqttDeliveryToken token) {
				}
				
				@Override
				public void connectionLost(Throwable cause) {
					listener.connectionLost(cause);
				}
			});
	}
}
