package com.welravo.instavoice.respbeans;

/**
 * The base of the server response beans. Every answer carries status ("ok" or "error"); an error
 * answer also carries error_code, err_code and error_reason. Primitive codes read 0 until set.
 */
public class ResponseBean {

	private String status;

	private int error_code;

	private int err_code;

	private String error_reason;

	public int getErr_code() {
		return err_code;
	}

	public int getError_code() {
		return error_code;
	}

	public String getError_reason() {
		return error_reason;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * True only for the status "ok", in any case. A null status is not okay.
	 */
	public boolean isStatusOkay() {
		return "ok".equalsIgnoreCase(getStatus());
	}

	public void setErr_code(int err_code) {
		this.err_code = err_code;
	}

	public void setError_code(int error_code) {
		this.error_code = error_code;
	}

	public void setError_reason(String error_reason) {
		this.error_reason = error_reason;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
