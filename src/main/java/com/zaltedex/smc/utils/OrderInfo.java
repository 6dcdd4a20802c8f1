/*
 * Collects the fields of a payment order and turns them into a JSON object, optionally signed on
 * the client. The constructor presets serviceCode, version, charset and signType; callers fill the
 * rest through setters and then call getOrderInfoJson or getOrderInfo. That method adds each
 * non-blank field to the JSON in a fixed order and concatenates the same values into a sign
 * string. When signFromClient is on and senderKey is set, it appends the key and stores the
 * uppercase MD5 hex as signMsg; otherwise it copies a preset signMsg, if there is one.
 */
package com.zaltedex.smc.utils;

import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfo {

	private String payType;

	private String payChannel;

	private String serviceCode;

	private String version;

	private String charset;

	private String traceNo;

	private String senderId;

	private String sendTime;

	private String orderNo;

	private String orderAmount;

	private String orderTime;

	private String pageUrl;

	private String notifyUrl;

	private String productId;

	private String productName;

	private String productNum;

	private String productDesc;

	private String sellerId;

	private String buyerName;

	private String buyerId;

	private String buyContact;

	private String buyerIp;

	private String depositId;

	private String depositIdType;

	private String payerAuthTicket;

	private String ext1;

	private String ext2;

	/**
	 * Sent as-is only when signFromClient is false; in client-signing mode this field is ignored
	 * and not updated.
	 */
	private String signMsg;

	private String signType;

	/**
	 * Appended only to the sign string and never written into the JSON itself.
	 */
	private String senderKey;

	/**
	 * Decides where signMsg comes from: true computes it from the fields and senderKey, false uses
	 * the value set via setSignMsg.
	 */
	private boolean signFromClient;

	private String instCode;

	private String currency;

	private String unitPrice;

	private String productUrl;

	private String payerMobileNo;

	private String merchantMemberId;

	private String sessionId;

	private String tokenId;

	/**
	 * getOrderInfoJson puts these defaults in every order unless a setter replaces them with blank
	 * text, in which case the field is left out of both the JSON and the sign string.
	 */
	public OrderInfo() {

		serviceCode = "B2CPayment";

		version = "V4.1.1.1.1";

		charset = "UTF-8";

		signType = "MD5";

		signFromClient = false;
	}

	/**
	 * Blank means null or only whitespace. The trim is used just for the test, so a non-blank
	 * value keeps its spaces: " A1" is signed and sent with the leading space.
	 */
	private static boolean isBlank(String s) {

		return (s == null || "".equals(s.trim()));
	}

	/**
	 * Hashes the UTF-8 bytes of source and writes each of the 16 digest bytes as two lowercase hex
	 * digits, giving 32 characters.
	 */
	private static String md5Hex(String source) {

		StringBuffer sb = null;

		try {

			MessageDigest md = MessageDigest.getInstance("MD5");

			md.update(source.getBytes("UTF-8"));

			byte[] b = md.digest();

			sb = new StringBuffer(b.length * 2);

			for (int i = 0; i < b.length; i++) {

				// Masking with 0xff turns a negative byte such as -1 into 255 (ff), and bytes
				// below 16 get a leading zero, so 0x0a becomes 0a rather than a.
				if ((b[i] & 0xff) < 0x10) {

					sb.append("0");
				}
				sb.append(Long.toHexString(b[i] & 0xff));
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		return sb.toString();
	}

	public String getBuyContact() {

		return buyContact;
	}

	public String getBuyerId() {

		return buyerId;
	}

	public String getBuyerIp() {

		return buyerIp;
	}

	public String getBuyerName() {

		return buyerName;
	}

	public String getCharset() {

		return charset;
	}

	public String getCurrency() {

		return currency;
	}

	public String getDepositId() {

		return depositId;
	}

	public String getDepositIdType() {

		return depositIdType;
	}

	public String getExt1() {

		return ext1;
	}

	public String getExt2() {

		return ext2;
	}

	public String getInstCode() {

		return instCode;
	}

	public String getMerchantMemberId() {

		return merchantMemberId;
	}

	public String getNotifyUrl() {

		return notifyUrl;
	}

	public String getOrderAmount() {

		return orderAmount;
	}

	public String getOrderInfo() {

		// Same content as getOrderInfoJson, serialized as JSON text; the signature is computed
		// again on each call.
		return getOrderInfoJson().toString();
	}

	public JSONObject getOrderInfoJson() {

		JSONObject order = null;

		// every order is built; only one signed from the client is signed here, else the given signMsg goes
		{

			order = new JSONObject();

			// Collects the values that feed the signature, concatenated without separators in the
			// order of the checks below, so reordering these blocks changes signMsg.
			StringBuilder sb = new StringBuilder();

			try {

				// With only the constructor defaults, orderNo A1 and senderKey K under client
				// signing, the sign string is B2CPaymentV4.1.1.1.1UTF-8A1MD5K, and signMsg is the
				// uppercase MD5 of that text.
				if (!isBlank(serviceCode)) {

					order.put("serviceCode", serviceCode);

					sb.append(serviceCode);
				}

				if (!isBlank(version)) {

					order.put("version", version);

					sb.append(version);
				}

				if (!isBlank(charset)) {

					order.put("charset", charset);

					sb.append(charset);
				}

				if (!isBlank(traceNo)) {

					order.put("traceNo", traceNo);

					sb.append(traceNo);
				}

				if (!isBlank(senderId)) {

					order.put("senderId", senderId);

					sb.append(senderId);
				}

				if (!isBlank(sendTime)) {

					order.put("sendTime", sendTime);

					sb.append(sendTime);
				}

				if (!isBlank(orderNo)) {

					order.put("orderNo", orderNo);

					sb.append(orderNo);
				}

				if (!isBlank(orderAmount)) {

					order.put("orderAmount", orderAmount);

					sb.append(orderAmount);
				}

				if (!isBlank(orderTime)) {

					order.put("orderTime", orderTime);

					sb.append(orderTime);
				}

				if (!isBlank(currency)) {

					order.put("currency", currency);

					sb.append(currency);
				}

				if (!isBlank(payType)) {

					order.put("payType", payType);

					sb.append(payType);
				}

				if (!isBlank(payChannel)) {

					order.put("payChannel", payChannel);

					sb.append(payChannel);
				}

				if (!isBlank(pageUrl)) {

					order.put("pageUrl", pageUrl);

					sb.append(pageUrl);
				}

				if (!isBlank(notifyUrl)) {

					order.put("notifyUrl", notifyUrl);

					sb.append(notifyUrl);
				}

				if (!isBlank(productId)) {

					order.put("productId", productId);

					sb.append(productId);
				}

				if (!isBlank(productName)) {

					order.put("productName", productName);

					sb.append(productName);
				}

				if (!isBlank(productNum)) {

					order.put("productNum", productNum);

					sb.append(productNum);
				}

				if (!isBlank(unitPrice)) {

					order.put("unitPrice", unitPrice);

					sb.append(unitPrice);
				}

				if (!isBlank(productDesc)) {

					order.put("productDesc", productDesc);

					sb.append(productDesc);
				}

				if (!isBlank(productUrl)) {

					order.put("productUrl", productUrl);

					sb.append(productUrl);
				}

				if (!isBlank(sellerId)) {

					order.put("sellerId", sellerId);

					sb.append(sellerId);
				}

				if (!isBlank(buyerName)) {

					order.put("buyerName", buyerName);

					sb.append(buyerName);
				}

				if (!isBlank(buyerId)) {

					order.put("buyerId", buyerId);

					sb.append(buyerId);
				}

				if (!isBlank(buyContact)) {

					order.put("buyContact", buyContact);

					sb.append(buyContact);
				}

				if (!isBlank(buyerIp)) {

					order.put("buyerIp", buyerIp);

					sb.append(buyerIp);
				}

				if (!isBlank(depositId)) {

					order.put("depositId", depositId);

					sb.append(depositId);
				}

				if (!isBlank(depositIdType)) {

					order.put("depositIdType", depositIdType);

					sb.append(depositIdType);
				}

				if (!isBlank(payerMobileNo)) {

					order.put("payerMobileNo", payerMobileNo);

					sb.append(payerMobileNo);
				}

				if (!isBlank(merchantMemberId)) {

					order.put("merchantMemberId", merchantMemberId);

					sb.append(merchantMemberId);
				}

				if (!isBlank(payerAuthTicket)) {

					order.put("payerAuthTicket", payerAuthTicket);

					sb.append(payerAuthTicket);
				}

				if (!isBlank(ext1)) {

					order.put("ext1", ext1);

					sb.append(ext1);
				}

				if (!isBlank(ext2)) {

					order.put("ext2", ext2);

					sb.append(ext2);
				}

				// signType is the last signed field, after ext2; senderKey follows it only in
				// client-signing mode.
				if (!isBlank(signType)) {

					order.put("signType", signType);

					sb.append(signType);
				}

				// instCode, sessionId and tokenId are not part of the signed string
				if (!isBlank(instCode)) {

					order.put("instCode", instCode);
				}

				if (!isBlank(sessionId)) {

					order.put("sessionId", sessionId);
				}

				if (!isBlank(tokenId)) {

					order.put("tokenId", tokenId);
				}

				// If signFromClient is true but senderKey is blank, neither branch runs and the
				// order carries no signMsg. The same happens when signFromClient is false and
				// signMsg is blank.
				if (signFromClient && !isBlank(senderKey)) {

					sb.append(senderKey);

					order.put("signMsg", md5Hex(sb.toString()).toUpperCase());
				} else if (!signFromClient && !isBlank(signMsg)) {

					order.put("signMsg", signMsg);
				}

			} catch (JSONException e) {

				// A JSONException skips the remaining puts, and the partly filled order is still
				// returned.
				e.printStackTrace();
			}
		}

		return order;
	}

	public String getOrderNo() {

		return orderNo;
	}

	public String getOrderTime() {

		return orderTime;
	}

	public String getPageUrl() {

		return pageUrl;
	}

	public String getPayChannel() {

		return payChannel;
	}

	public String getPayType() {

		return payType;
	}

	public String getPayerAuthTicket() {

		return payerAuthTicket;
	}

	public String getPayerMobileNo() {

		return payerMobileNo;
	}

	public String getProductDesc() {

		return productDesc;
	}

	public String getProductId() {

		return productId;
	}

	public String getProductName() {

		return productName;
	}

	public String getProductNum() {

		return productNum;
	}

	public String getProductUrl() {

		return productUrl;
	}

	public String getSellerId() {

		return sellerId;
	}

	public String getSendTime() {

		return sendTime;
	}

	public String getSenderId() {

		return senderId;
	}

	public String getSenderKey() {

		return senderKey;
	}

	public String getServiceCode() {

		return serviceCode;
	}

	public String getSessionId() {

		return sessionId;
	}

	/**
	 * Returns the stored field, not the MD5 that getOrderInfoJson may compute, so in
	 * client-signing mode it can differ from what was sent.
	 */
	public String getSignMsg() {

		return signMsg;
	}

	public String getSignType() {

		return signType;
	}

	public String getTokenId() {

		return tokenId;
	}

	public String getTraceNo() {

		return traceNo;
	}

	public String getUnitPrice() {

		return unitPrice;
	}

	public String getVersion() {

		return version;
	}

	public boolean isSignFromClient() {

		return signFromClient;
	}

	public void setBuyContact(String buyContact) {

		this.buyContact = buyContact;
	}

	public void setBuyerId(String buyerId) {

		this.buyerId = buyerId;
	}

	public void setBuyerIp(String buyerIp) {

		this.buyerIp = buyerIp;
	}

	public void setBuyerName(String buyerName) {

		this.buyerName = buyerName;
	}

	public void setCharset(String charset) {

		this.charset = charset;
	}

	public void setCurrency(String currency) {

		this.currency = currency;
	}

	public void setDepositId(String depositId) {

		this.depositId = depositId;
	}

	public void setDepositIdType(String depositIdType) {

		this.depositIdType = depositIdType;
	}

	public void setExt1(String ext1) {

		this.ext1 = ext1;
	}

	public void setExt2(String ext2) {

		this.ext2 = ext2;
	}

	public void setInstCode(String instCode) {

		this.instCode = instCode;
	}

	public void setMerchantMemberId(String merchantMemberId) {

		this.merchantMemberId = merchantMemberId;
	}

	public void setNotifyUrl(String notifyUrl) {

		this.notifyUrl = notifyUrl;
	}

	public void setOrderAmount(String orderAmount) {

		this.orderAmount = orderAmount;
	}

	public void setOrderNo(String orderNo) {

		this.orderNo = orderNo;
	}

	public void setOrderTime(String orderTime) {

		this.orderTime = orderTime;
	}

	public void setPageUrl(String pageUrl) {

		this.pageUrl = pageUrl;
	}

	public void setPayChannel(String payChannel) {

		this.payChannel = payChannel;
	}

	public void setPayType(String payType) {

		this.payType = payType;
	}

	public void setPayerAuthTicket(String payerAuthTicket) {

		this.payerAuthTicket = payerAuthTicket;
	}

	public void setPayerMobileNo(String payerMobileNo) {

		this.payerMobileNo = payerMobileNo;
	}

	public void setProductDesc(String productDesc) {

		this.productDesc = productDesc;
	}

	public void setProductId(String productId) {

		this.productId = productId;
	}

	public void setProductName(String productName) {

		this.productName = productName;
	}

	public void setProductNum(String productNum) {

		this.productNum = productNum;
	}

	public void setProductUrl(String productUrl) {

		this.productUrl = productUrl;
	}

	public void setSellerId(String sellerId) {

		this.sellerId = sellerId;
	}

	public void setSendTime(String sendTime) {

		this.sendTime = sendTime;
	}

	public void setSenderId(String senderId) {

		this.senderId = senderId;
	}

	/**
	 * Takes effect only while signFromClient is true; otherwise the key is neither sent nor
	 * signed.
	 */
	public void setSenderKey(String senderKey) {

		this.senderKey = senderKey;
	}

	public void setServiceCode(String serviceCode) {

		this.serviceCode = serviceCode;
	}

	public void setSessionId(String sessionId) {

		this.sessionId = sessionId;
	}

	/**
	 * Read only when getOrderInfoJson runs, so the last value set before that call decides how the
	 * order is signed.
	 */
	public void setSignFromClient(boolean signFromClient) {

		this.signFromClient = signFromClient;
	}

	public void setSignMsg(String signMsg) {

		this.signMsg = signMsg;
	}

	/**
	 * Changing this changes both the signType entry and the signed text, but md5Hex is used
	 * whatever its value.
	 */
	public void setSignType(String signType) {

		this.signType = signType;
	}

	public void setTokenId(String tokenId) {

		this.tokenId = tokenId;
	}

	public void setTraceNo(String traceNo) {

		this.traceNo = traceNo;
	}

	/**
	 * Signed between productNum and productDesc, not next to orderAmount.
	 */
	public void setUnitPrice(String unitPrice) {

		this.unitPrice = unitPrice;
	}

	/**
	 * Replaces the constructor default; a blank value drops version from both the JSON and the
	 * signature.
	 */
	public void setVersion(String version) {

		this.version = version;
	}

}
