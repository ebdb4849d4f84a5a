package com.welravo.instavoice.mqtt.api;

/**
 * Provides persistence services to the client.
 */
public interface MqttPersistence {
}
