/*
 * Checks the RSA signature on a payment result string. checkSign cuts the signed text and the
 * Base64 signature out of the string, builds the public key from the constant, and verifies with
 * SHA1withRSA over the UTF-8 bytes.
 */
package com.j265.yunnan.shockwave.alipay;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * 验证支付结果的签名：结果串 resultStatus={..};memo={..};result={内容&sign_type="RSA"&sign="..."}，
 * 签的是sign_type之前的内容
 */
public class ResultChecker {

	private static final int RESULT_CHECK_SIGN_FAILED = 1;
	private static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	// 支付服务的公钥（X509，Base64）：支付服务替身的开发用密钥对
	private static final String RSA_ALIPAY_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCTucfQ0WPcXzKDuQMa62/70SsND5EFyNYitsjGlbL3nnM6HzVJGCBt2JjTzJtKPUnEs9Zj8tDjmjzRSdmOQEJknSJxXfKY7uHFy2Qp4+rytjbgq3aGzxW/fsHPmmXUDlxFqsJ3uBgrVfomUusyVEkeGENifzX7z10cLapG8EczgQIDAQAB";

	private String mContent;

	public ResultChecker(String content) {
		mContent = content;
	}

	/**
	 * 1：验签失败（没有签名的结果也算失败）；2：验签通过
	 */
	public int checkSign() {
		try {
			// Example: result={a=1&sign_type="RSA"&sign="S"} gives signContent a=1 and sign S;
			// every later search starts after result={, so text before it cannot match.
			int start = mContent.indexOf("result={") + "result={".length();
			int signAt = mContent.indexOf("&sign=\"", start) + "&sign=\"".length();
			String signContent = mContent.substring(start, mContent.indexOf("&sign_type=\"RSA\"", start));
			String sign = mContent.substring(signAt, mContent.indexOf("\"", signAt));
			// The key is decoded and built again on every call; no state is kept between checks.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(RSA_ALIPAY_PUBLIC, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initVerify(key);
			signature.update(signContent.getBytes(Charset.forName("UTF-8")));
			if (signature.verify(Base64.decode(sign, Base64.DEFAULT))) {
				return RESULT_CHECK_SIGN_SUCCEED;
			}
		} catch (Exception e) {
			// 没有签名、签名无法解码或无法验证，都算验签失败
		}
		return RESULT_CHECK_SIGN_FAILED;
	}
}
