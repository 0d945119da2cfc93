/*
 * Supplies the device's Android ID from secure settings and the app's versionName from the package
 * manager. Both go through one lazily created shared instance, which keeps the context taken from
 * Contextor when it is first built.
 */
package com.lannovan.thecheeselibrary.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.lannovan.thecheeselibrary.manager.Contextor;

/**
 * Utilities of Android Application development.
 */
@SuppressWarnings("JavaDoc")
public class Utils {

    private static Utils instance = null;
    private Context mContext;

    public static Utils getInstance() {
        if (instance == null) {
            instance = new Utils();
        }
        return instance;
    }

    private Utils() {
        mContext = Contextor.getInstance().getContext();
    }

    /**
     * Get device id.
     * @return {@link android.provider.Settings.Secure#ANDROID_ID}
     */
    @SuppressWarnings("unused")
    public String getDeviceId() {
         return Settings.Secure.getString(mContext.getContentResolver(),
                 Settings.Secure.ANDROID_ID);
     }

    /**
     * Get android application versionName. (from manifest.xml)
     * @return versionName
     */
    public String getVersionName() {
        // This fallback is returned only if the package lookup throws. A lookup that succeeds
        // replaces it with whatever versionName holds, including null.
        String version = "1.0";

		try {
			PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (Exception e) {}

        return version;
    }

}
