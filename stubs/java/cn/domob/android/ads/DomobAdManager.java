package cn.domob.android.ads;

/**
 * Stand-in for the Domob ad SDK's manager (the SDK can't be had); only its error codes are used.
 */
public class DomobAdManager {

	public enum ErrorCode {
		/** The ad service has no ad to give. */
		NO_FILL
	}
}
