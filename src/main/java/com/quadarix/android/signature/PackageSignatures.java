package com.quadarix.android.signature;

import android.content.pm.Signature;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 签名相关工具类
 */
final class PackageSignatures {

	/**
	 * 获取Manifest摘要
	 */
	public static String getManifestSha1(String jarPath) {
		// Reads the SHA1-Digest recorded for classes.dex in the manifest's per-entry sections; a
		// missing manifest or entry yields an empty string, like any other failure.
		String returnStr;
		try {
			ZipFile zipFile = new ZipFile(jarPath);
			ZipEntry entry = zipFile.getEntry("META-INF/MANIFEST.MF");
			InputStream is = zipFile.getInputStream(entry);
			Manifest mf = new Manifest(is);
			Map<String, Attributes> mapManifest = mf.getEntries();
			Attributes dexManifest = mapManifest.get("classes.dex");
			returnStr = dexManifest.getValue("SHA1-Digest");
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			returnStr = "";
		}
		return returnStr;
	}

	/**
	 * 获取Dex摘要
	 */
	public static String getDexSha1(String jarPath) {
		// Hashes the raw bytes of classes.dex with SHA-1 and returns Base64 without line breaks,
		// so it can be compared with the manifest digest from getManifestSha1; any failure yields
		// an empty string.
		String returnStr = "";
		try {
			ZipFile zipFile = new ZipFile(jarPath);
			ZipEntry entry = zipFile.getEntry("classes.dex");
			InputStream is = zipFile.getInputStream(entry);
			MessageDigest md = MessageDigest.getInstance("SHA1");
			byte[] buffer = new byte[1024];
			int length = -1;
			while ((length = is.read(buffer)) != -1) {
				md.update(buffer, 0, length);
			}

			byte[] cer = md.digest();
			// Base64.DEFAULT inserts line breaks, so they are stripped to get a single-line value.
			returnStr = Base64.encodeToString(cer, Base64.DEFAULT).replace(
					"\n", "");
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			returnStr = "";
		}
		return returnStr;
	}

	/**
	 * 获取RSA证书签名的摘要
	 */
	public static String getRsaSignature(String jarPath) {
		// Parses the first certificate in CERT.RSA and returns the MD5 hex of its encoded form;
		// returns an empty string on any failure.
		String returnStr = "";
		try {
			ZipFile zipFile = new ZipFile(jarPath);
			ZipEntry entry = zipFile.getEntry("META-INF/CERT.RSA");
			InputStream is = zipFile.getInputStream(entry);
			CertificateFactory factory = CertificateFactory
					.getInstance("X509");
			X509Certificate cert = (X509Certificate) factory
					.generateCertificate(is);
			Signature apkSignature = new Signature(cert.getEncoded());
			is.close();
			returnStr = SignatureUtil.md5Hex(apkSignature.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnStr;
	}

	/**
	 * 获取Rsa摘要
	 */
	public static String getRsaCertificateHash(String jarPath) {
		// Returns the SHA-1 of the CERT.RSA certificate as computed by SignatureUtil; empty string
		// on any failure.
		String returnStr = "";
		try {
			ZipFile zipFile = new ZipFile(jarPath);
			ZipEntry entry = zipFile.getEntry("META-INF/CERT.RSA");
			InputStream is = zipFile.getInputStream(entry);
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			X509Certificate cert = (X509Certificate) factory.generateCertificate(is);
			String publicKey = cert.getPublicKey().toString();
			String serialNumber = cert.getSerialNumber().toString();
			is.close();

			returnStr = SignatureUtil.getCertSha1(cert);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return returnStr;
	}

	/**
	 * Returns the first certificate that signed classes.dex as a Signature, or null when it is
	 * unsigned or cannot be read.
	 */
	public static Signature getFirstSignature(String jarPath) {
		try {
			JarFile jarFile = new JarFile(jarPath);
			Certificate[] certs = readCertificates(jarFile, jarFile.getJarEntry("classes.dex"), new byte[1024 * 8]);
			if (certs != null && 0 < certs.length) {
				Certificate cert = certs[0];
				return new Signature(cert.getEncoded());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Computes the MD5 of every signing certificate and discards the results; the return value is
	 * always an empty string.
	 */
	public static String logSignatureHashes(String jarPath) {
		try {
			JarFile jarFile = new JarFile(jarPath);
			Certificate[] certs = readCertificates(jarFile, jarFile.getJarEntry("classes.dex"), new byte[1024 * 8]);
			if (certs != null) {
				for (Certificate cert : certs) {
					Signature apkSignature = new Signature(cert.getEncoded());
					SignatureUtil.md5Hex(apkSignature.toByteArray());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}


	/**
	 * Same as logSignatureHashes but with SHA-1; always returns an empty string.
	 */
	public static String logSignatureDigests(String jarPath) {
		try {
			JarFile jarFile = new JarFile(jarPath);
			Certificate[] certs = readCertificates(jarFile, jarFile.getJarEntry("classes.dex"), new byte[1024 * 8]);
			if (certs != null) {
				for (Certificate cert : certs) {
					Signature apkSignature = new Signature(cert.getEncoded());
					SignatureUtil.getCertSha1FromBytes(apkSignature.toByteArray());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The entry must be read to the end before getCertificates returns anything, because JarFile
	 * verifies signatures only while the stream is consumed. Returns null on I/O failure.
	 */
	private static Certificate[] readCertificates(JarFile jarFile, JarEntry entry, byte[] readBuffer) {
		try {
			InputStream is = jarFile.getInputStream(entry);
			while ((is.read(readBuffer, 0, readBuffer.length)) != -1) {
			}
			is.close();
			return entry != null ? entry.getCertificates() : null;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
