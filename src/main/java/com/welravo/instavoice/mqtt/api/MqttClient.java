package com.welravo.instavoice.mqtt.api;

import com.welravo.instavoice.mqtt.impl.MqttException;
import com.welravo.instavoice.mqtt.impl.MqttPersistenceException;

/**
 * Main client interface that clients can connect to a server.
 * The connection and future interaction with the server is abstracted by this interface
 * This interface is used for subscribing and publishing topic, 
 * as well as connecting, disconnecting from the server and setting
 * the listener to receive the messages from the server
 */
public interface MqttClient {
	
	/**
	 * Connects the client to the server 
	 * with the supplied options
	 * @param options <code>MqttConnectOptions</code> to connect to the server
	 * @throws MqttException {@code MqttException} wrapping any nested exception
	 */
	void connect(MqttConnectOptions options) throws MqttException;
	
	/**
	 * Publishes the specified topic and message to the server
	 * @param topic the topic to publish
	 * @param message the message to send to the specified topic
	 * @throws MqttException {@code MqttException} wrapping any nested exception
	 */
	void publish(MqttTopic topic, MqttMessage message) throws MqttException;
	
	/**
	 * Subscribes to the specified list of topics 
	 * @param mqttTopics array of topics to subscribe to
	 * @throws MqttException {@code MqttException} wrapping any nested exception
	 */
	void subscribe(MqttTopic[] mqttTopics) throws MqttException;
	
	/**
	 * Disconnects from the server 
	 * 
	 * @throws MqttException {@code MqttException} wrapping any nested exception
	 */
	void disconnect() throws MqttException, MqttPersistenceException;
	
	/**
	 * Returns whether the client is connected to the server
	 * @return <code>true</code> if connected with the server,
	 * otherwise <code>false</code>
	 */
	boolean isConnected();
	
	/**
	 * Sets the listener callback with the supplied {@link MqttListener}
	 * This listener will receive all messages regarding this client
	 * @param listener callback {@link MqttListener} to be set
	 * @throws MqttException {@code MqttException} wrapping any nested exception
	 */
	void setCallback(MqttListener listener) throws MqttException;
}
