/*
 * Collects device, OS, locale, display and app package facts into the inherited json object at
 * construction, which MobileController.notifyReady then sends to the page as the deviceInfo value.
 */
package app.bridge;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import app.model.JsonModel;

import org.json.JSONException;

import java.util.Locale;

/**
 * The device facts the controller page is told once ready.
 */
public class DeviceInfo extends JsonModel {
    public DeviceInfo(Context context) {
        DisplayMetrics display = context.getResources().getDisplayMetrics();
        try {
            json.put("deviceOs", "android");
            json.put("deviceModel", Build.MODEL);
            json.put("osVersion", Build.VERSION.RELEASE);
            json.put("apiLevel", Build.VERSION.SDK_INT);
            json.put("locale", Locale.getDefault().toString());
            json.put("displayWidth", display.widthPixels);
            json.put("displayHeight", display.heightPixels);
            json.put("density", display.density);
            json.put("appPackage", context.getPackageName());
        } catch (JSONException e) {
            // No put here has a null key or a non-finite number, so this is not expected;
            // rethrowing unchecked keeps the constructor free of a throws clause.
            throw new IllegalStateException(e);
        }
    }
}
