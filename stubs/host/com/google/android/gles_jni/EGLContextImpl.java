package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Renderer stand-in: replacement for android-all's EGLContextImpl. EGL10's static fields build
 * EGL_NO_CONTEXT = new EGLContextImpl(0), whose real constructor makes a GLImpl, whose static
 * initializer calls a JNI method that does not exist on the JVM. This copy makes no GLImpl.
 */
public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        // Always null in this stub. Android's EGLContextImpl returns the GLImpl its constructor
        // built, so anything that draws through getGL() gets no GL here.
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EGLContextImpl && ((EGLContextImpl) o).mEGLContext == mEGLContext;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mEGLContext);
    }
}
