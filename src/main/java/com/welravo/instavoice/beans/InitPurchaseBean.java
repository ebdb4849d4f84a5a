package com.welravo.instavoice.beans;

/**
 * A data bean for vn_pool and vn_sub_plan related data.
 */
public class InitPurchaseBean extends BaseBean {
    
	/**
	 * product_id is a String here, unlike the int product_id in InAppProductBean.
	 */
	private String product_id;
	/**
	 * Boxed fields start null, so "not set" is distinct from 0 or false. Unboxing a null getter
	 * result throws NullPointerException.
	 */
	private Integer vn_pool_id = null;
	private Integer vn_sub_plan_id = null;
	private String virtual_num;
	
	private String product_type = null;
	private Boolean initiated = null;
	private Integer sub_id =null;
 
	/**
	 * @return the initiated
	 */
	public Boolean getInitiated() {
		return initiated;
	}

	/**
	 * @return the product_id
	 */
	public String getProduct_id() {
		return product_id;
	}

	/**
	 * @return the product_type
	 */
	public String getProduct_type() {
		return product_type;
	}

	/**
	 * @return the sub_id
	 */
	public Integer getSub_id() {
		return sub_id;
	}

	/**
	 * @return the virtual_num
	 */
	public String getVirtual_num() {
		return virtual_num;
	}

	public Integer getVn_pool_id() {
		return vn_pool_id;
	}

	public Integer getVn_sub_plan_id() {
		return vn_sub_plan_id;
	}

	/**
	 * @param initiated the initiated to set
	 */
	public void setInitiated(Boolean initiated) {
		this.initiated = initiated;
	}

	/**
	 * @param product_id the product_id to set
	 */
	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	/**
	 * @param product_type the product_type to set
	 */
	public void setProduct_type(String product_type) {
		this.product_type = product_type;
	}

	/**
	 * @param sub_id the sub_id to set
	 */
	public void setSub_id(Integer sub_id) {
		this.sub_id = sub_id;
	}

	/**
	 * @param virtual_num the virtual_num to set
	 */
	public void setVirtual_num(String virtual_num) {
		this.virtual_num = virtual_num;
	}

	/**
	 * @param vn_pool_id the vn_pool_id to set
	 */
	public void setVn_pool_id(Integer vn_pool_id) {
		this.vn_pool_id = vn_pool_id;
	}

	/**
	 * @param vn_sub_plan_id the vn_sub_plan_id to set
	 */
	public void setVn_sub_plan_id(Integer vn_sub_plan_id) {
		this.vn_sub_plan_id = vn_sub_plan_id;
	}

	   
}
