/*
 * Carries a list of VoiceMailSettingResp updates; the field is package-private, so same-package
 * code can read it without the getter.
 */
package com.welravo.instavoice.respbeans;

import java.util.List;

public class CallFrwdStatusResp extends ResponseBean{
	
	List<VoiceMailSettingResp> updates;

	public List<VoiceMailSettingResp> getUpdates() {
		return updates;
	}

	public void setUpdates(List<VoiceMailSettingResp> updates) {
		this.updates = updates;
	}

}
