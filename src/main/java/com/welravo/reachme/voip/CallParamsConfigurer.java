/*
 * Shares one lazily created instance that applies a fixed baseline to call params: an audio
 * bandwidth limit of 128 and video off; null params are skipped and the core argument is not read.
 */
package com.welravo.reachme.voip;

import org.linphone.core.CallParams;
import org.linphone.core.Core;

public class CallParamsConfigurer {

	private static CallParamsConfigurer instance;

	private CallParamsConfigurer() {
	}

	public static final synchronized CallParamsConfigurer getInstance() {
		if (instance == null) {
			instance = new CallParamsConfigurer();
		}
		return instance;
	}


	public void applyCallParams(Core core, CallParams callParams) {

		if (callParams!=null) {

			callParams.setAudioBandwidthLimit(128);
			callParams.enableVideo(false);

		}
	}
}
