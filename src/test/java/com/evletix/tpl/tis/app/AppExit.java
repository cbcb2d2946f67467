package com.evletix.tpl.tis.app;

import java.security.Permission;

/**
 * System.exit in the app's code ends the app, not the test JVM: while installed, exit throws this instead
 * (surefire runs with -Djava.security.manager=allow).
 */
public class AppExit extends SecurityException {

    public final int status;

    AppExit(int status) {
        super("System.exit(" + status + ")");
        this.status = status;
    }

    public static void install() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new AppExit(status);
            }
        });
    }

    public static void uninstall() {
        System.setSecurityManager(null);
    }
}
