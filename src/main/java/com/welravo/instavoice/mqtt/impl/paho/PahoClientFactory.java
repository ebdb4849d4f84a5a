package com.welravo.instavoice.mqtt.impl.paho;

import com.welravo.instavoice.mqtt.api.MqttClient;
import com.welravo.instavoice.mqtt.api.MqttClientFactory;
import com.welravo.instavoice.mqtt.api.MqttPersistence;
import com.welravo.instavoice.mqtt.impl.MqttException;

public class PahoClientFactory implements MqttClientFactory {

    /**
     * Creates a normal {@code MqttClient}
     *
     * @param serverHost host address of the server
     * @param port       port to connect to
     * @param clientId   unique id associated with the client
     * @return a normal {@code MqttClient}
     */
    public MqttClient createClient(String serverHost, int port, String clientId) throws MqttException
    {
        // The plain client uses the "tcp" scheme and passes null persistence straight to Paho.
        return new PahoMqttClient("tcp://" + serverHost + ":" + port, clientId, null);
    }

	/**
	 * Creates a secure client with the supplied serverHost and port
	 * @param serverHost host address of the server
	 * @param port port to connect to
	 * @param clientId unique id associated with the client
	 * @param persistence persistence for the client, may be <code>null</code>
	 * @return a secure {@code MqttClient}
	 */
	public MqttClient createSecureClient(String serverHost, int port, String clientId, MqttPersistence persistence) throws MqttException {
		// A non-null persistence is replaced by NoOpPersistence, which ignores it and stores
		// nothing; null is passed through as null.
		NoOpPersistence noOpPersistence = persistence!=null?new NoOpPersistence(persistence):null;
		return new PahoMqttClient("ssl://" + serverHost + ":" + port, clientId, noOpPersistence);
	}
}
