/*
 * Supplies the parts of an Alipay order request: the merchant identifiers, the sign_type
 * parameter, an RSA signature over an order string made with a Base64 PKCS8 private key held in
 * the class, and an order number built from the time and a random number.
 */
package com.j265.yunnan.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 支付宝安全支付的订单参数与签名
 */
public class PaymentUtil {

	// 合作商户ID和收款账号：占位值（与TopupActivity订单里的partner、seller相同），签约后换成真实值
	public static final String PARTNER = "PARTNER_ID_PLACEHOLDER";
	public static final String SELLER = "PARTNER_ID_PLACEHOLDER";

	// 商户私钥（PKCS8，Base64）：支付服务替身的开发用密钥对，不是真实商户的密钥
	private static final String RSA_PRIVATE = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgRJVpFLFGDl/kCbrn2t/1TGMvmEFi605DNvzwLc5Z7/KxnMOIWimGuDJRR1SH4eal/iUEIDoOogalJVc3RwpfCQsh4fgOfyL5onrmp8AW8oxIGitwxERA92NbYbTLl/ZNC+cR7liodEhRDYL7FkotTcwaURoF8HaZNZG7uuVhsJpFHO6AhuQmOPUSENtATTVQh7ndoHVVMhAdvCt8Eaa5u8UrKrWjypI7xmEKRQsNtu0kFtGR4c/9ot5QZD7fqn/85Ng4E4QlY1ROdzunYwwMUR8x4Eqr92G+R0OvNpEnkCE0+0PHkyZQfvn3EyhA1vLtoopOqEHOalPyqg6ZQrf5wCvyacVqZkkwh3EsdPSpLALFYZw94dSq/hwl0rTv1hnH8J1tsBK+YF7BBxTXJmIyjF7zueMGwzhmkGU8E8StGmtlKSkcMIZTNsYKCK2psd1PSKNMKiHs1aBNbpcGZVQEGpOPlvNU2H8sD4Bcn7f1kkv/vOry924ttokdIhXyRutQe+HDYZYm9B8PogrElzmJQU4qv7XcTIpKmb1STUOl64Saofgg8k7DuX6aFfaGkqGC26b0u38AXzHiYVFmTLSrpqhD/xdDILr022AHBhqz28TjvsvtkGTaMIYZpzpW2eVjQE9rXhRidEUayRUvKUOix/SyWTEoESLfVLPftGb4fLPWa6gP7BXirRwq/Uny4jdrsXXLb7/Z5mQwGVtXui1SVjGcQFicdUGl8LlVB/MeJBbqajmDhsgwlDtyM3Z6mUutghqR5yA7HiPDwyyLkqoceWK9hX632eQysUOe==";

	public static boolean checkInfo() {
		// Only checks that both ids are non-empty and does not validate their format.
		return PARTNER.length() > 0 && SELLER.length() > 0;
	}

	/**
	 * 整个签名方式参数，订单串直接拼在"&"后面
	 */
	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * 用商户私钥对content做RSA（SHA1）签名，Base64编码；签名方式只有RSA
	 */
	public static String sign(String signType, String content) throws GeneralSecurityException {
		// The key is decoded and rebuilt on every call; a malformed key surfaces as an
		// InvalidKeySpecException, which is a GeneralSecurityException.
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, Base64.DEFAULT)));
		Signature signature = Signature.getInstance("SHA1WithRSA");
		signature.initSign(key);
		// UTF-8 is fixed so that Chinese order text yields the same bytes, and so the same
		// signature, whatever the device's default charset.
		signature.update(content.getBytes(Charset.forName("UTF-8")));
		// NO_WRAP keeps the Base64 signature on one line, with no newline inside the order
		// parameter.
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}

	/**
	 * 商户订单号：月日时分秒（10位）+ 4位随机数 + 用户uid
	 */
	public static String getOutTradeNo(String uid) {
		// Locale.US keeps the digits Western. Example: at 14:05:09 on 3 March the time part is
		// 0303140509.
		String time = new SimpleDateFormat("MMddHHmmss", Locale.US).format(new Date());
		// %04d pads the random value 0..9999 to four digits, so 42 becomes 0042 and the number is
		// always 14 characters before the uid.
		return time + String.format(Locale.US, "%04d", new Random().nextInt(10000)) + uid;
	}
}
