/*
 * Replaces the app's Application in tests. It gets the local server running first. It then makes
 * the package manager report the app as installed with a signature and signing info, and registers
 * the manifest's FileProvider by hand with its paths file. Only after all this does the app's own
 * onCreate run, so its start-up sees the installed package, the provider and the server
 * properties.
 */
package com.obtevan.reval;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Bundle;
import android.support.v4.content.FileProvider;

import com.obtevan.reval.base.App;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's Application as an installed, signed app sees it, with the manifest's FileProvider
 * (Robolectric leaves manifest providers out, robolectric#2199) and the stand-in server started
 * first so that the host setting points at it.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        // Starting the server here sets the HOST_URL and SOCKET_URL properties before
        // super.onCreate, which runs last.
        TestServer.get();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The signature bytes are arbitrary. The same signatures are put both on the legacy
            // signatures field and inside the SigningInfo, so code that reads either field finds
            // one.
            info.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
            info.signingInfo = Shadow.newInstanceOf(SigningInfo.class);
            shadowOf(info.signingInfo).setSignatures(info.signatures);
            shadowOf(getPackageManager()).installPackage(info);
            // FileProvider keeps its roots per authority in a static cache; each test has new folders.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
            // The authority string, grantUriPermissions and the provider_paths metadata describe
            // the provider for the package manager. The provider is also registered there, so
            // lookups by authority resolve to this instance.
            ProviderInfo provider = new ProviderInfo();
            provider.authority = "com.obtevan.reval.fileprovider";
            provider.name = FileProvider.class.getName();
            provider.packageName = getPackageName();
            provider.applicationInfo = getApplicationInfo();
            provider.grantUriPermissions = true;
            provider.metaData = new Bundle();
            provider.metaData.putInt("android.support.FILE_PROVIDER_PATHS", R.xml.provider_paths);
            shadowOf(getPackageManager()).addOrUpdateProvider(provider);
            Robolectric.buildContentProvider(FileProvider.class).create(provider);
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            // A missing package or a renamed sCache field fails app creation outright instead of
            // leaving tests to run without the provider.
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
