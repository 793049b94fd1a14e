package com.alipay.android.app;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * Stand-in for the Alipay secure payment app's pay service, which can't be had. It shows nothing and
 * moves no money. It checks the merchant's signature on the order, then answers later on the main
 * thread with a result string in the service's form,
 * resultStatus={N};memo={...};result={order&success="..."&sign_type="RSA"&sign="..."}, signed with
 * this stand-in's development key. Every order ends unpaid (6001, cancelled by the user; 4000 when
 * the order's signature fails) unless a test sets it to paid with setPaid(true).
 */
public class SecurePayService {

    public interface Callback {
        void onResult(String result);
    }

    private static final String TAG = "SecurePayService";
    // Development key pairs for this stand-in only: the merchant's public key (its private key is
    // in the app's PaymentUtil) and the service's own private key (its public key is in ResultChecker).
    private static final String MERCHANT_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDVsv5QoXX9Xv+BxVW2ilr+edRDHoKFc9Vt/yKb2QC0Jn172FFzegleoq5f7kBwSaFqaW3QWYvSZJMiDrZ+L61r5TPIpLK6tiC94cy1cqLqR2CNdGYy3Bz8vyUiPsxN65bIVJGC2C9EJ5KC28sECbkdSpEklTPcbRJ5GKxE1PQHMQIDAQAB";
    private static final String SERVICE_PRIVATE = "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgEAAoGBAJO5x9DRY9xfMoO5Axrrb/vRKw0PkQXI1iK2yMaVsveeczofNUkYIG3YmNPMm0o9ScSz1mPy0OOaPNFJ2Y5AQmSdInFd8pju4cXLZCnj6vK2NuCrdobPFb9+wc+aZdQOXEWqwne4GCtV+iZS6zJUSR4YQ2J/NfvPXRwtqkbwRzOBAgMBAAECgYATFK8DgNhGMaGjs/T7uCdZvlWyNS2FMsC98SATzmg0Zan6eud2DoC5z31F9iqkty/dEWGCvW1PyK9MVR6dqh0pEW4rM33iW32nGgVLSVnZRd/6ob15npesfv81L6PELKsQX7XagpNfi9jRIe4BJdk3cZs/OCfgCzdjYVYFRmj7MQJBAM+2bSwdqGYEzCq33mtwGyYZ9FI6v4v95Ffr4/GmPs1LqYv/jX0+2gHD7s+a/sgM1swF77Mt8ZPUopDtKtjmUOUCQQC2EVyK1Plx2TzGbvwQvr9Br/nBHLVyiMcUswP6fpFmd50IxLkLCh/3kat4FtwfQws+AVzMe3AlWj85FCDTiZptAkBQneEpaildzybevZZZ5Jzk4NXuxFZroxLo/OjvdTKSw3b+myTzI13BqaYadXHFexYzAWrTBFXqpnCiByrGHD3xAkApCQK1m8jY+yByjQMs9wD+Wh5Ngx32QZO1O5/S7oHw+Vagak5WiaKo1uExwN0+AotfH0l+IPgmww9q2vmHFAWFAkBBmXwQYhXf7dwVbGQlZ2Hb2RBtCcbTQsIoX/DL/xnt9UrUcSOlOBRa0oyLmDZbBuE03+ltNdD6m18Ip4eCq7+6";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static volatile boolean paid = false;

    /** For tests: whether the next orders get paid. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    public static void pay(final String orderInfo, final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = answer(orderInfo);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        }, TAG).start();
    }

    private static String answer(String orderInfo) {
        String status;
        String memo;
        int signAt = orderInfo.indexOf("&sign=\"");
        String content = signAt < 0 ? orderInfo : orderInfo.substring(0, signAt);
        try {
            if (signAt < 0 || !verify(content, URLDecoder.decode(quoted(orderInfo, "&sign="), "UTF-8"))) {
                status = "4000";
                memo = "订单信息签名错误";
            } else if (paid) {
                status = "9000";
                memo = "支付成功";
            } else {
                status = "6001";
                memo = "用户中途取消";
            }
            String result = content + "&success=\"" + status.equals("9000") + "\"&sign_type=\"RSA\"";
            return "resultStatus={" + status + "};memo={" + memo + "};result={" + result
                    + "&sign=\"" + sign(result.substring(0, result.indexOf("&sign_type="))) + "\"}";
        } catch (Exception e) {
            Log.e(TAG, "pay failed", e);
            return "resultStatus={4000};memo={系统繁忙，请稍后再试};result={}";
        }
    }

    /** The quoted value after key in the order string, e.g. total_fee="6" gives 6. */
    private static String quoted(String order, String key) {
        int start = order.indexOf(key + "\"") + key.length() + 1;
        return order.substring(start, order.indexOf('"', start));
    }

    private static boolean verify(String content, String sign) throws Exception {
        Signature signature = Signature.getInstance("SHA1WithRSA");
        signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.decode(MERCHANT_PUBLIC, Base64.DEFAULT))));
        signature.update(content.getBytes(UTF8));
        return signature.verify(Base64.decode(sign, Base64.DEFAULT));
    }

    private static String sign(String content) throws Exception {
        Signature signature = Signature.getInstance("SHA1WithRSA");
        signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.decode(SERVICE_PRIVATE, Base64.DEFAULT))));
        signature.update(content.getBytes(UTF8));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }
}
