/*
 * Adapts a Paho message to the app's MqttMessage by forwarding each getter to the wrapped
 * instance. PahoMqttClient's callback creates one for each arriving message.
 */
package com.welravo.instavoice.mqtt.impl.paho;

import com.welravo.instavoice.mqtt.api.MqttMessage;
import com.welravo.instavoice.mqtt.impl.MqttException;

public class PahoMessageWrapper implements MqttMessage {
    private org.eclipse.paho.client.mqttv3.MqttMessage pahoMessage;

    public PahoMessageWrapper(org.eclipse.paho.client.mqttv3.MqttMessage pahoMessage)
    {
        this.pahoMessage = pahoMessage;
    }
    @Override
    public int getQos() {
        return pahoMessage.getQos();
    }
    @Override
    public byte[] getPayload() throws MqttException {
        return pahoMessage.getPayload();
    }
    
    @Override
	public boolean isRetained() {
		return pahoMessage.isRetained();
	}
    
    @Override
    public String toString() {
        // Wraps Paho's own text so that logs show the adapter type.
        return "PahoMqttMessageWrapper{" + pahoMessage.toString() + "}";
    }
}
