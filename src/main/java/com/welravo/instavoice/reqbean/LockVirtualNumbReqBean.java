/*
 * Holds the fields for locking a virtual number on top of RequestBean: country code, a pre flag,
 * the number and its pool and plan ids, all set to null by the constructor.
 */
package com.welravo.instavoice.reqbean;

public class LockVirtualNumbReqBean extends RequestBean {
	private String countryCode;
	/**
	 * Boxed, so getPre returns null until setPre runs and callers must check before unboxing.
	 */
	private Boolean pre;
	private String virtualNum;
	private Integer vnPoolId;
	private Integer vnSubPlanId;

	public LockVirtualNumbReqBean() {
		countryCode = null;
		pre = null;
		virtualNum = null;
		vnPoolId = null;
		vnSubPlanId = null;
	}

	public String getCountry_code() {
		return countryCode;
	}

	public Boolean getPre() {
		return pre;
	}

	public String getVirtual_num() {
		return virtualNum;
	}

	public Integer getVn_pool_id() {
		return vnPoolId;
	}

	public Integer getVn_sub_plan_id() {
		return vnSubPlanId;
	}

	public void setCountry_code(String country_code) {
		this.countryCode = country_code;
	}

	public void setPre(Boolean pre) {
		this.pre = pre;
	}

	public void setVirtual_num(String virtual_num) {
		this.virtualNum = virtual_num;
	}

	public void setVn_pool_id(Integer mVn_pool_id) {
		this.vnPoolId = mVn_pool_id;
	}

	public void setVn_sub_plan_id(Integer mVn_sub_plan_id) {
		this.vnSubPlanId = mVn_sub_plan_id;
	}

}
