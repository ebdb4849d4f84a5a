/*
 * Places outgoing calls through the shared linphone core. One lazily created instance builds call
 * params and tags them with custom headers that carry the RTP mode and both numbers. It records
 * the call type and invite details on the running VoipService, applies the shared baseline from
 * CallParamsConfigurer, then sets the video and low-bandwidth flags and sends the invite. The
 * baseline must be applied before the video flag is set, because it switches video off.
 */
package com.welravo.reachme.voip;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.reachme.service.VoipService;
import com.welravo.reachme.utils.AppConfig;

import org.linphone.core.Address;
import org.linphone.core.CallParams;
import org.linphone.core.Core;
import org.linphone.core.Factory;

public class CallManager {
	private static CallManager instance;
	private static final String TAG = "b";
	private CallManager() {
	}

	private CallParamsConfigurer getParamsConfigurer() {
		return CallParamsConfigurer.getInstance();
	}



	/**
	 * Synchronized so two concurrent first callers cannot create two instances.
	 */
	public static final synchronized CallManager getInstance() {
		if (instance == null) {
			instance = new CallManager();
		}
		return instance;
	}

	/**
	 * place call
	 * @param isVideoSet - Whether needs to be placed with or without Video
	 * @param isLowBandwidth - Whether needs to be placed with low bandwidth
	 * @param fromNumber - From Number
	 * @param toNumber - To Number
	 */
	public void placeCall(Address addr, boolean isVideoSet, boolean isLowBandwidth, String fromNumber, String toNumber, boolean isInviteFlow, long mInviteTs) {

		Core core = VoipManager.getCore();
		Factory factory = Factory.instance();

		String fromUrl = AppConfig.getUserId();
		// Prefers the configured IP and falls back to the VoIP IP when that is null or empty; this
		// value, the user id and the token only feed the debug trace below.
		String proxy = TextUtils.isEmpty(AppConfig.getIp()) ? AppConfig.getVoipIp() : AppConfig.getIp();
		String password = AppConfig.getUserToken();

		if (Engine.DEBUG) {
			Log.d("CallManager", "------> " + fromUrl + "  " + (TextUtils.isEmpty(password) ? "" : "****") + "   " + proxy + "  " + addr);
			if (Engine.DEBUG) {
				Log.d("CallManager", "------> " + fromNumber + "  toNumber : " + toNumber);
			}
		}

		CallParams params = core.createCallParams(null);

		Context context = WelravoApp.getAppContext();
		String obdString = "";
		// Status "true" in any case gives nonsymm and "false" gives symm; anything else gives
		// unknown, so "TRUE" with from "100" and to "200" yields the header "nonsymm,100,200".
		boolean nonSymmetric = AppConfig.getRtpStatus(context).equalsIgnoreCase("true");
		boolean symmetric = AppConfig.getRtpStatus(context).equalsIgnoreCase("false");

		if (nonSymmetric) {
			obdString += "nonsymm" + ",";
		} else if (symmetric) {
			obdString += "symm" + ",";
		} else {
			obdString += "unknown" + ",";
		}

		obdString += fromNumber;
		obdString += ",";
		obdString += toNumber;

		if (Engine.DEBUG) {
			Log.d(TAG, "Params Strings : " + obdString);
		}

		params.addCustomHeader("obd", obdString);
		params.addCustomHeader("voip_out", "true");
		if (VoipService.getInstance()!=null) {
			// None of the three mode prefixes contains p2p, so the type is voip only when one of
			// the numbers does; otherwise it is gsm.
			if (obdString.contains("p2p")) {
				VoipService.getInstance().setCallType("voip");
			} else {
				VoipService.getInstance().setCallType("gsm");
			}
			VoipService.getInstance().setInviteTimestamp(mInviteTs);
			VoipService.getInstance().setInviteFlag(isInviteFlow);
		}

		getParamsConfigurer().applyCallParams(core, params);
		// Video stays on only if the caller asked for it and the params still report it enabled
		// after the baseline ran.
		if(isVideoSet && params.videoEnabled()) {
			params.enableVideo(true);
		} else {
			params.enableVideo(false);
		}
		if (isLowBandwidth) {
			params.enableLowBandwidth(true);
			Log.d(TAG,"Low bandwidth enabled in call params");
		}
		core.inviteAddressWithParams(addr, params);
	}
}
