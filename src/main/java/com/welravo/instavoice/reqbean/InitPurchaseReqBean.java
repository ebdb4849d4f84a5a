/*
 * Holds the fields of a purchase-initiation request on top of RequestBean: product id and type, a
 * subscription id, a virtual number with its pool and plan ids, an initiated flag and a device id.
 */
package com.welravo.instavoice.reqbean;

public class InitPurchaseReqBean extends RequestBean {
	private String productId;
	private String productType;
	private Integer subId;
	private String virtualNum;
	private Integer vnPoolId;
	private Integer vnSubPlanId;
	private Boolean initiated;
	private Long ivUserDeviceId;

	/**
	 * Explicitly nulls only five fields; productId, virtualNum and ivUserDeviceId are left to the
	 * Java default, which is also null, so every getter returns null on a fresh bean.
	 */
	public InitPurchaseReqBean() {
		subId = null;
		productType = null;
		vnPoolId = null;
		vnSubPlanId = null;
		initiated = null;
	}

	/**
	 * Boxed, so callers must handle null before unboxing; a fresh bean returns null here, not
	 * false.
	 */
	public Boolean getInitiated() {
		return initiated;
	}

	public Long getIv_user_device_id() {
		return ivUserDeviceId;
	}

	public String getProduct_id() {
		return productId;
	}

	public String getProduct_type() {
		return productType;
	}

	public Integer getSub_id() {
		return subId;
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

	public void setInitiated(Boolean mInitiated) {
		this.initiated = mInitiated;
	}

	public void setIv_user_device_id(Long mIv_user_device_id) {
		this.ivUserDeviceId = mIv_user_device_id;
	}

	public void setProduct_id(String mProductId) {
		this.productId = mProductId;
	}

	public void setProduct_type(String product_type) {
		this.productType = product_type;
	}

	public void setSub_id(Integer mSub_Id) {
		this.subId = mSub_Id;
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
