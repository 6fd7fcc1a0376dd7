package com.quadarix.android.signature;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 数字签名必要配置类
 */
public class SignatureConfig {
	/**
	 * 获取摘要方式列表
	 */
	public enum SignatureType {
		/**
		 * Each constant names one way of computing an app digest for the check.
		 */
		APKCRC,
		APKMD5,
		APKSHA,
		MFDEX,
		RSA,
		SIGN,
		RSAANDSIGN
	}

	/**
	 * Outcome of one check: whether it applies, a message, and the digest type used.
	 */
	public static class SignatureResult {
		private boolean enabled;
		private String message;
		private SignatureType type;

		public boolean getEnabled() {
			return enabled;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String msg) {
			this.message = msg;
		}

		public SignatureType getType() {
			return type;
		}

		public void setType(SignatureType type) {
			this.type = type;
		}
	}

	//白名单列表
	public final List<String> whiteList;
	//包名
	public final String packageName;
	//应用名
	public final String appName;
	//应用密钥
	public final String appSecret;
	//Context
	public final Context context;
	//摘要开关
	public final boolean checkCrc;
	public final boolean checkMd5;
	public final boolean checkSha;
	public final boolean checkDex;
	public final boolean checkRsa;
	/**
	 * Copies every builder field; the whitelist list itself is shared with the builder, not
	 * copied.
	 */
	public SignatureConfig(SignatureConfigBuilder signatureConfigBuilder) {
		this.packageName = signatureConfigBuilder.packageName;
		this.appName = signatureConfigBuilder.appName;
		this.appSecret = signatureConfigBuilder.appSecret;
		this.checkCrc = signatureConfigBuilder.checkCrc;
		this.checkMd5 = signatureConfigBuilder.checkMd5;
		this.checkSha = signatureConfigBuilder.checkSha;
		this.checkDex = signatureConfigBuilder.checkDex;
		this.checkRsa = signatureConfigBuilder.checkRsa;
		this.whiteList = signatureConfigBuilder.whiteList;
		this.context = signatureConfigBuilder.context;
	}

	/**
	 * Strings default to empty, flags to false, and the whitelist to an empty list, so any setter
	 * may be skipped; the context stays null unless it is set.
	 */
	public static class SignatureConfigBuilder {
		private String appSecret = "";
		private String appName = "";
		private String packageName = "";
		private Context context;
		private List<String> whiteList = new ArrayList<String>();
		private boolean checkCrc;
		private boolean checkMd5;
		private boolean checkSha;
		private boolean checkDex;
		private boolean checkRsa;

		public SignatureConfigBuilder setContext(Context context) {
			this.context = context;
			return this;
		}

		public SignatureConfigBuilder setWhiteList(List<String> whiteList) {
			this.whiteList = whiteList;
			return this;
		}

		public SignatureConfigBuilder setPackageName(String packageName) {
			this.packageName = packageName;
			return this;
		}

		public SignatureConfigBuilder setAppName(String appName) {
			this.appName = appName;
			return this;
		}

		public SignatureConfigBuilder setAppSecret(String appSecret) {
			this.appSecret = appSecret;
			return this;
		}



		public SignatureConfigBuilder setCheckCrc(boolean checkCrc) {
			this.checkCrc = checkCrc;
			return this;
		}

		public SignatureConfigBuilder setCheckMd5(boolean checkMd5) {
			this.checkMd5 = checkMd5;
			return this;
		}

		public SignatureConfigBuilder setCheckSha(boolean checkSha) {
			this.checkSha = checkSha;
			return this;
		}

		public SignatureConfigBuilder setCheckDex(boolean checkDex) {
			this.checkDex = checkDex;
			return this;
		}

		public SignatureConfigBuilder setCheckRsa(boolean checkRsa) {
			this.checkRsa = checkRsa;
			return this;
		}

		public SignatureConfig build() {
			return new SignatureConfig(this);
		}
	}
}
