package com.zaltedex.smc.model;

/**
 * 认证返回的信息: 票据, 票据版本, 手机号与公钥
 */
public final class AuthInfo {
	private String ticket = "";
	private String ticketVersion = "";
	private String phoneNo1 = "";
	private String phoneNo2 = "";
	private String pubKey = "";

	public final String getTicket() {
		return ticket;
	}

	public final void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public final String getTicketVersion() {
		return ticketVersion;
	}

	public final void setTicketVersion(String ticketVersion) {
		this.ticketVersion = ticketVersion;
	}

	public final String getPhoneNo1() {
		return phoneNo1;
	}

	public final void setPhoneNo1(String phoneNo1) {
		this.phoneNo1 = phoneNo1;
	}

	public final String getPhoneNo2() {
		return phoneNo2;
	}

	public final void setPhoneNo2(String phoneNo2) {
		this.phoneNo2 = phoneNo2;
	}

	public final String getPubKey() {
		return pubKey;
	}

	public final void setPubKey(String pubKey) {
		this.pubKey = pubKey;
	}
}
