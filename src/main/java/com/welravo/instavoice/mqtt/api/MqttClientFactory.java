package com.welravo.instavoice.mqtt.api;

/**
 * Factory for creating secure and normal MQTT clients
 */
public interface MqttClientFactory {
}
