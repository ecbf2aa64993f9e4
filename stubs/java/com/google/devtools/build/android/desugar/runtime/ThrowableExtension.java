// Stand-in for the desugar runtime (com.google.devtools.build.android.desugar.runtime), which the
// Android build tools add to desugared code and no registry here serves: prints a throwable's
// stack trace, suppressed exceptions included, as Throwable itself does on Java 7 and later.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
