/*
 * Carries a result code for observers; both constructors keep only the code.
 */
package app.volley.net;

public class StatusEvent {

	private int code;

	public StatusEvent(int code, boolean error, String reason) {
		this.code = code;
	}

	public StatusEvent(int code, boolean error, Boolean reason) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
