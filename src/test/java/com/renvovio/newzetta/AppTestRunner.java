package com.renvovio.newzetta;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Loads the JNI classes of com.renvovio.Lancensapp once, outside the sandboxes: a native library
 * loads once per JVM, and test classes with other Robolectric settings get sandboxes of their own.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Leaves the package to the parent class loader, so every sandbox shares one copy of its
        // classes and their native library. A native library cannot be loaded by a second class
        // loader.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.renvovio.Lancensapp")
                .build();
    }
}
