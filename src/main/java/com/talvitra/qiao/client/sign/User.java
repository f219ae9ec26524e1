/*
 * A plain, mutable record of the signed-in user's profile and account fields, with a getter and a
 * setter for each. Nothing here checks or converts the values.
 */
package com.talvitra.qiao.client.sign;

/**
 * 登录用户
 */
public class User {
	/**
	 * All profile values are kept as strings exactly as given, including sex and area.
	 */
	private String userId, nickName, eMail, password, sex, area, signature, phone, headImage;
	/**
	 * These account values are strings too, so any numeric or flag meaning is left to the code
	 * that reads them.
	 */
	private String editflag, idno, bankname, zhifubao, damount;
	/**
	 * teacher is the only boolean field and stays false until it is set.
	 */
	private boolean teacher;

	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getNickName() { return nickName; }
	public void setNickName(String nickName) { this.nickName = nickName; }
	/**
	 * The accessors for eMail are named geteMail and seteMail after the field, which matters to
	 * any tool that maps properties by accessor name.
	 */
	public String geteMail() { return eMail; }
	public void seteMail(String eMail) { this.eMail = eMail; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getSex() { return sex; }
	public void setSex(String sex) { this.sex = sex; }
	public String getArea() { return area; }
	public void setArea(String area) { this.area = area; }
	public String getSignature() { return signature; }
	public void setSignature(String signature) { this.signature = signature; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	public String getHeadImage() { return headImage; }
	public void setHeadImage(String headImage) { this.headImage = headImage; }
	public String getEditflag() { return editflag; }
	public void setEditflag(String editflag) { this.editflag = editflag; }
	public String getIdno() { return idno; }
	public void setIdno(String idno) { this.idno = idno; }
	public String getBankname() { return bankname; }
	public void setBankname(String bankname) { this.bankname = bankname; }
	public String getZhifubao() { return zhifubao; }
	public void setZhifubao(String zhifubao) { this.zhifubao = zhifubao; }
	public String getDamount() { return damount; }
	public void setDamount(String damount) { this.damount = damount; }
	public boolean isTeacher() { return teacher; }
	public void setTeacher(boolean teacher) { this.teacher = teacher; }
}
