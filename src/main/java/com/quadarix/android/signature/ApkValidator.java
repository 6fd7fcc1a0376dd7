/*
 * validateApk starts from a disabled result and looks up the host's first signature. It then
 * checks every white-listed APK path in order and stops at the first failure, putting that path in
 * the message. Only when every path passes is the result enabled, with type RSAANDSIGN. Each check
 * runs the dex digest test when checkDex is set. It then compares certificates by SHA-1, by MD5,
 * or by both, as configured, or by the whole Signature when neither digest is chosen.
 */
package com.quadarix.android.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.quadarix.android.signature.SignatureConfig.SignatureResult;
import com.quadarix.android.signature.SignatureConfig.SignatureType;

/**
 * Checks each plug-in APK of the white list against the host app: the dex digest recorded in its
 * manifest must match classes.dex, and its signing certificate must be the host's (SHA-1 and MD5).
 * Anything that cannot be read fails the check.
 */
public final class ApkValidator {

	private ApkValidator() {
	}

	public static SignatureResult validateApk(SignatureConfig config) {
		SignatureResult result = new SignatureResult();
		// Stays false on every early return, so any failure leaves the result disabled.
		result.setEnabled(false);
		Signature host = hostSignature(config);
		if (host == null) {
			// Only a missing host signature sets a type on failure. A failing APK leaves the type
			// as SignatureResult created it.
			result.setType(SignatureType.SIGN);
			result.setMessage("host signature unavailable");
			return result;
		}
		// An empty white list runs no checks and passes.
		for (String apkPath : config.whiteList) {
			String error = check(config, host, apkPath);
			if (error != null) {
				result.setMessage(apkPath + ": " + error);
				return result;
			}
		}
		result.setEnabled(true);
		result.setType(SignatureType.RSAANDSIGN);
		result.setMessage("ok");
		return result;
	}

	private static String check(SignatureConfig config, Signature host, String apkPath) {
		if (TextUtils.isEmpty(apkPath)) {
			return "no apk";
		}
		if (config.checkDex) {
			String recorded = PackageSignatures.getManifestSha1(apkPath);
			// An APK whose manifest records no digest fails, even if its dex could be read.
			if (TextUtils.isEmpty(recorded) || !recorded.equals(PackageSignatures.getDexSha1(apkPath))) {
				return "dex digest mismatch";
			}
		}
		Signature plugin = PackageSignatures.getFirstSignature(apkPath);
		if (plugin == null) {
			return "unsigned";
		}
		if (config.checkSha && !SignatureUtil.getCertSha1FromBytes(plugin.toByteArray())
				.equals(SignatureUtil.getCertSha1FromBytes(host.toByteArray()))) {
			return "certificate SHA-1 differs from host";
		}
		if (config.checkMd5 && !SignatureUtil.md5Hex(plugin.toByteArray())
				.equals(SignatureUtil.md5Hex(host.toByteArray()))) {
			return "certificate MD5 differs from host";
		}
		// When neither digest check is on, the whole Signature is compared instead, so the
		// certificate is always compared in some way.
		if (!config.checkSha && !config.checkMd5 && !plugin.equals(host)) {
			return "certificate differs from host";
		}
		return null;
	}

	private static Signature hostSignature(SignatureConfig config) {
		Context context = config.context;
		if (context == null) {
			return null;
		}
		try {
			String pkg = TextUtils.isEmpty(config.packageName) ? context.getPackageName() : config.packageName;
			PackageInfo info = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
			// Only the first signature is used, so a package with several signers is compared on
			// that one alone.
			return info.signatures != null && info.signatures.length > 0 ? info.signatures[0] : null;
		} catch (Exception e) {
			return null;
		}
	}
}
