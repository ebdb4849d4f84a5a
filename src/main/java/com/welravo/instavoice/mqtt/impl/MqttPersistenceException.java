/*
 * Extends Throwable with no message or cause, so catch (Exception) misses it.
 */
package com.welravo.instavoice.mqtt.impl;

public class MqttPersistenceException extends Throwable {

	private static final long serialVersionUID = -1575347886261275716L;

}
