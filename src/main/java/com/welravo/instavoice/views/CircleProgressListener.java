package com.welravo.instavoice.views;

/**
 * Told by CircularProgressView on every animation step how far the circle has turned.
 */
public interface CircleProgressListener {

	/**
	 * @param angle     the swept angle, 0 to 360; 360 means the animation has ended
	 * @param timeSpent milliseconds since the animation started
	 */
	void onProgress(int angle, long timeSpent);
}
