/*
 * Holds a pool id, a sub-plan id, a virtual number, a country code and a pre flag, each with a
 * get/set pair.
 */
package com.welravo.instavoice.beans;

/**
 * A data bean for vn_pool and vn_sub_plan related data.
 */
public class LockVnBean extends BaseBean {

    private Integer vn_pool_id = null;
	private Integer vn_sub_plan_id = null;
	private String virtual_num = null;

	/**
	 * A Boolean, so it has three states, null, true or false; it starts null.
	 */
	private Boolean pre;
	private String country_code = null;
    /**
     * Resets three fields to null, which they already hold from their declarations; the string
     * fields stay null too.
     */
    public LockVnBean() {
	  vn_sub_plan_id= null;
      vn_pool_id = null;
      pre = null;
   }

    /**
    * @return the country_code
    */
    public String getCountry_code() {
        return country_code;
    }

    public Boolean getPre() { return pre; }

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
	* @param country_code the country_code to set
	*/
	public void setCountry_code(String country_code) {
		this.country_code = country_code;
	}

	public void setPre(Boolean pre) { this.pre = pre; }

    /**
     * @param virtual_num the virtual_num to set
     */
    public void setVirtual_num(String virtual_num) {
        this.virtual_num = virtual_num;
    }

    public void setVn_pool_id(Integer vn_pool_id) {
        this.vn_pool_id = vn_pool_id;
    }

    public void setVn_sub_plan_id(Integer vn_sub_plan_id) {
        this.vn_sub_plan_id = vn_sub_plan_id;
    }
    

}
