/*
 * Plain data holder for one contact, with every field stored as a String and exposed through
 * unvalidated getters and setters. ComparatorContact sorts contacts by sortKey alone, so the other
 * fields do not affect ordering.
 */
package com.talvitra.qiao.client.message;

public class Contact {

	private String id;// 主键id
	private String headimage;// 头像地址
	private String aboutme;// 自我描述
	private String mseqno;// 手机号
	private String nickname;// 昵称
	private String authflag;// 认证标志


    private String astate;// 高级认证标识(成功显示)
    /**
     * Read by ComparatorContact; a null key on the left side of a comparison throws
     * NullPointerException.
     */
    private String sortKey;// 排序key
    /**
     * Kept as a string rather than a boolean, and its values are not checked here.
     */
    private String isteacher;// 是否导师


	
    public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getHeadimage() {
		return headimage;
	}
	public void setHeadimage(String headimage) {
		this.headimage = headimage;
	}
	public String getAboutme() {
		return aboutme;
	}
	public void setAboutme(String aboutme) {
		this.aboutme = aboutme;
	}
	public String getMseqno() {
		return mseqno;
	}
	public void setMseqno(String mseqno) {
		this.mseqno = mseqno;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getAuthflag() {
		return authflag;
	}
	public void setAuthflag(String authflag) {
		this.authflag = authflag;
	}
	public String getAstate() {
		return astate;
	}
	public void setAstate(String astate) {
		this.astate = astate;
	}

	public String getSortKey() {
		return sortKey;
	}
	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public String getIsteacher() {
		return isteacher;
	}
	public void setIsteacher(String isteacher) {
		this.isteacher = isteacher;
	}

	
	
}
