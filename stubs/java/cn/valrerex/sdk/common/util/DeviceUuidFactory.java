package cn.valrerex.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the valrerex SDK's device id: a random UUID made on first use and kept in the SDK's
 * preference file, so the same device always gives the same id.
 */
public class DeviceUuidFactory {

    private static final String KEY = "device_uuid";

    private final UUID uuid;

    public DeviceUuidFactory(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SharedPreferUtil.FILE, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY, null);
        if (stored == null) {
            stored = UUID.randomUUID().toString();
            prefs.edit().putString(KEY, stored).commit();
        }
        uuid = UUID.fromString(stored);
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
