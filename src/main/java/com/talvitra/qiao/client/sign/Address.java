/*
 * A plain, mutable holder for one delivery address, with a getter and a setter for each of its
 * seven text fields and no checks on the values.
 */
package com.talvitra.qiao.client.sign;

/**
 * 收货地址
 */
public class Address {
	/**
	 * AddressUitl stores each field under a preference key spelled exactly like the field, addres
	 * included.
	 */
	private String username, mobileno, areaname, areaid, addres, postcode, remark;

	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public String getMobileno() { return mobileno; }
	public void setMobileno(String mobileno) { this.mobileno = mobileno; }
	public String getAreaname() { return areaname; }
	public void setAreaname(String areaname) { this.areaname = areaname; }
	public String getAreaid() { return areaid; }
	public void setAreaid(String areaid) { this.areaid = areaid; }
	public String getAddres() { return addres; }
	public void setAddres(String addres) { this.addres = addres; }
	public String getPostcode() { return postcode; }
	public void setPostcode(String postcode) { this.postcode = postcode; }
	public String getRemark() { return remark; }
	public void setRemark(String remark) { this.remark = remark; }
}
