/*
 * Mutable holder for device and SIM details. Paired fields use suffix 1 or 2 to keep values for
 * two SIM slots apart, and single-valued device fields cover brand, model and OS. Nothing here
 * fills or checks the values: callers set what they know and the rest stay null, except root,
 * which starts false. AuthUtil reads imsi1, imsi2, imei1 and imei2 from it to build and key its
 * encrypted request.
 */
package com.zaltedex.smc.model;

public final class SimInfo {
	private String imei1;
	private String imei2;
	private String imsi1;
	private String imsi2;
	/**
	 * A Boolean rather than a boolean, so null means it was never set, as opposed to a known
	 * false.
	 */
	private Boolean dualSim;
	private String iccid1;
	private String iccid2;
	private String operator1;
	private String operator2;
	private String networkType1;
	private String networkType2;
	private String carrier;
	/**
	 * Primitive, so an instance on which setRoot is never called reports false.
	 */
	private boolean root;
	private String brand;
	private String model;
	/**
	 * Kept apart from networkType1 and networkType2; no code here derives one from the others.
	 */
	private String networkType;
	private String osType;
	private String osVersion;
	private String phoneType;
	private String resolution;
	private String wifiMac;

	public final String getImei1() {
		return imei1;
	}

	public final void setDualSim(Boolean dualSim) {
		this.dualSim = dualSim;
	}

	public final void setImei1(String imei1) {
		this.imei1 = imei1;
	}

	public final String getImsi1() {
		return imsi1;
	}

	public final void setImsi1(String imsi1) {
		this.imsi1 = imsi1;
	}

	/**
	 * AuthUtil appends this to its plain query string as imsi2, so a null value becomes the text
	 * null there.
	 */
	public final String getImsi2() {
		return imsi2;
	}

	public final void setImsi2(String imsi2) {
		this.imsi2 = imsi2;
	}

	/**
	 * AuthUtil concatenates this with imei1 before hashing, so a null here takes part as the text
	 * null.
	 */
	public final String getImei2() {
		return imei2;
	}

	public final void setImei2(String imei2) {
		this.imei2 = imei2;
	}

	public final Boolean getDualSim() {
		return dualSim;
	}

	public final void setIccid1(String iccid1) {
		this.iccid1 = iccid1;
	}

	public final String getIccid1() {
		return iccid1;
	}

	public final void setIccid2(String iccid2) {
		this.iccid2 = iccid2;
	}

	public final String getIccid2() {
		return iccid2;
	}

	public final void setOperator1(String operator1) {
		this.operator1 = operator1;
	}

	public final String getOperator1() {
		return operator1;
	}

	public final void setOperator2(String operator2) {
		this.operator2 = operator2;
	}

	public final String getOperator2() {
		return operator2;
	}

	public final void setNetworkType1(String networkType1) {
		this.networkType1 = networkType1;
	}

	public final String getNetworkType1() {
		return networkType1;
	}

	public final void setNetworkType2(String networkType2) {
		this.networkType2 = networkType2;
	}

	public final String getNetworkType2() {
		return networkType2;
	}

	public final void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public final String getCarrier() {
		return carrier;
	}

	public final boolean isRoot() {
		return root;
	}

	public final void setRoot(boolean root) {
		this.root = root;
	}

	public final String getBrand() {
		return brand;
	}

	public final void setBrand(String brand) {
		this.brand = brand;
	}

	public final String getModel() {
		return model;
	}

	public final void setModel(String model) {
		this.model = model;
	}

	public final String getNetworkType() {
		return networkType;
	}

	public final void setNetworkType(String networkType) {
		this.networkType = networkType;
	}

	public final String getOsType() {
		return osType;
	}

	public final void setOsType(String osType) {
		this.osType = osType;
	}

	public final String getOsVersion() {
		return osVersion;
	}

	public final void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public final String getPhoneType() {
		return phoneType;
	}

	public final void setPhoneType(String phoneType) {
		this.phoneType = phoneType;
	}

	public final String getResolution() {
		return resolution;
	}

	public final void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public final String getWifiMac() {
		return wifiMac;
	}

	public final void setWifiMac(String wifiMac) {
		this.wifiMac = wifiMac;
	}
}
