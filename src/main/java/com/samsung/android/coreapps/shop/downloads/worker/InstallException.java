package com.samsung.android.coreapps.shop.downloads.worker;

import java.io.IOException;

/**
 * A download or install of a shop item that failed; wraps the I/O error that stopped it.
 */
public class InstallException extends Exception {

    public InstallException(Throwable cause) {
        super(cause);
    }

    public static InstallException buildInstallException(IOException e) {
        return new InstallException(e);
    }
}
