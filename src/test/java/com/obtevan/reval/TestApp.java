package com.obtevan.reval;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import com.obtevan.reval.base.App;

import org.robolectric.shadow.api.Shadow;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's Application as an installed, signed app sees it, with the stand-in server started
 * first so that the host setting points at it.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        TestServer.get();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            info.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
            info.signingInfo = Shadow.newInstanceOf(SigningInfo.class);
            shadowOf(info.signingInfo).setSignatures(info.signatures);
            shadowOf(getPackageManager()).installPackage(info);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
