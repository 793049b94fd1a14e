/*
 * Resolves a configuration key name to its string value. Most keys map to fixed literals, while
 * the device ID and instance ID are produced at call time from the given Context. Keys are the
 * public constants declared here, and getValue compares the key against each one in turn.
 */
package cn.valrerex.sdk.common.config;

import android.content.Context;

import cn.valrerex.sdk.common.util.DeviceUuidFactory;
import cn.valrerex.sdk.common.util.SharedPreferUtil;

public class MetaData {
	/** 平台分配的内容提供商id */
	public static final String VALREREX_CLIENT_ID = "VALREREX_CLIENT_ID";
	/** SDK版本号 */
	public static final String VALREREX_SDK_VERSION = "VALREREX_SDK_VERSION";
	/** SDK名称 */
	public static final String VALREREX_SDK_NAME = "VALREREX_SDK_NAME";
	/** 设备ID */
	public static final String VALREREX_DEVICE_ID = "VALREREX_DEVICE_ID";
	/** 设备类型 */
	public static final String VALREREX_DEVICE_TYPE = "VALREREX_DEVICE_TYPE";
	/** 实例ID */
	public static final String VALREREX_INSTANCE_ID = "VALREREX_INSTANCE_ID";
	public static final String SUNNY_SCD_CHANNEL_ID = "SUNNY_SCD_CHANNEL_ID";
	/** 渠道号 */
	public static final String SUNNY_CHANNEL_ID = "SUNNY_CHANNEL_ID";
	/** 厂家版本号 */
	public static final String SALES_VERSION = "SALES_VERSION";
	/** 是否调试模式 */
	public static final String VALREREX_DEBUG_MODE = "VALREREX_DEBUG_MODE";

	public static String getValue(Context c, String key) {
		// Stays empty for a key that matches no constant, including null, because each check calls
		// equals on the constant.
		String ret = "";
		if (SUNNY_SCD_CHANNEL_ID.equals(key)) {
			ret = "no";
		}
		if (VALREREX_DEBUG_MODE.equals(key)) {
			ret = "false";
		}
		if (VALREREX_CLIENT_ID.equals(key)) {
			ret = "YOUR_VALREREX_CLIENT_ID";
		}
		if (SUNNY_CHANNEL_ID.equals(key)) {
			ret = "319500000000011";
		}
		if (VALREREX_SDK_NAME.equals(key)) {
			ret = "parnter";
		}
		if (VALREREX_SDK_VERSION.equals(key)) {
			ret = "1.6";
		}
		if (VALREREX_DEVICE_ID.equals(key)) {
			// Computed on each call through DeviceUuidFactory rather than taken from a literal.
			ret = new DeviceUuidFactory(c).getDeviceUuid().toString();
		}
		if (VALREREX_DEVICE_TYPE.equals(key)) {
			ret = "ANDROID";
		}
		if (VALREREX_INSTANCE_ID.equals(key)) {
			ret = SharedPreferUtil.read(c, "instanceId");
		}
		if (SALES_VERSION.equals(key)) {
			ret = "v1.3*";
		}
		// Trims every result, so a stored instance ID loses any surrounding whitespace.
		ret = ret.trim();
		return ret;
	}
}
