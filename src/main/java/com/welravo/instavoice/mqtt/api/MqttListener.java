package com.welravo.instavoice.mqtt.api;

/**
 * Specifies callbacks for receiving incoming MQTT messages from a server.
 * When creating a new Mqtt instance, a class that implements this interface (the callback)
 * is given to the class to receive those incoming messages.
 * When the client receives an incoming messages, the appropriate callback is invoked
 * and delivered the message.
 */
public interface MqttListener {

	/**
	 * Called when the client loses its connection with the server.
	 * @param cause reason for connection loss
	 */
	void connectionLost(Throwable cause);

	/**
	 * Called when an MQTT message is received.
	 * @param topic <code>MqttTopic</code> destination topic of the incoming message.
	 * @param message the incoming message
	 */
	void messageArrived2(MqttTopic topic, MqttMessage message);

}
