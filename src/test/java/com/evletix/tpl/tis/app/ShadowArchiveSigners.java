package com.evletix.tpl.tis.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.CodeSigner;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * The device's package parser for an APK's signers: Robolectric parses the archive's manifest but can't verify
 * its signature on the JVM, so the signers come from the JDK's verification of the APK's (v1) JAR signature.
 * signInstalledApp gives the installed app the certificate a device's installed build would carry.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class ShadowArchiveSigners extends ShadowApplicationPackageManager {

    @Implementation
    @Override
    protected PackageInfo getPackageArchiveInfo(String path, int flags) {
        PackageInfo info = super.getPackageArchiveInfo(path, flags & ~PackageManager.GET_SIGNATURES);
        if (info != null && (flags & PackageManager.GET_SIGNATURES) != 0) {
            info.signatures = signers(path);
            if (info.signatures == null) return null;
        }
        return info;
    }

    /** The signer set every entry of the APK is verified against, or null when unsigned or mixed. */
    static Signature[] signers(String path) {
        try (JarFile jar = new JarFile(path, true)) {
            Set<Signature> all = null;
            byte[] buffer = new byte[8192];
            for (JarEntry e : Collections.list(jar.entries())) {
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                try (InputStream in = jar.getInputStream(e)) {
                    while (in.read(buffer) != -1) {
                    }
                }
                CodeSigner[] signers = e.getCodeSigners();
                if (signers == null) return null;
                Set<Signature> s = new HashSet<>();
                for (CodeSigner c : signers) s.add(new Signature(c.getSignerCertPath().getCertificates().get(0).getEncoded()));
                if (all == null) all = s;
                else if (!all.equals(s)) return null;
            }
            return all == null ? null : all.toArray(new Signature[0]);
        } catch (Exception e) {
            return null;
        }
    }

    /** The installed app as signed with that certificate (DER file). */
    public static void signInstalledApp(File certificate) throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).signatures =
                new Signature[] {new Signature(Files.readAllBytes(certificate.toPath()))};
    }
}
