package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

/**
 * Renderer stand-in, replacing android-all's EGLContext on the host's class path. Robolectric never
 * loads javax.* classes into its sandbox, so the real class (and its EGLImpl, whose static
 * initializer calls native code the JVM does not have) would fail. This one hands out an EGL10
 * whose calls answer false/0/null, except that eglChooseConfig finds one OpenGL ES 2 config, so
 * libGDX takes its GL20 route, as on a device.
 */
public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(
            EGLContext.class.getClassLoader(), new Class<?>[] {EGL10.class},
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "eglChooseConfig":
                        if (args[4] instanceof int[]) {
                            ((int[]) args[4])[0] = 1;
                            return true;
                        }
                        return false;
                    case "toString": return "EGL10 stand-in";
                    case "hashCode": return System.identityHashCode(proxy);
                    case "equals": return proxy == args[0];
                }
                Class<?> r = method.getReturnType();
                return r == boolean.class ? false : r == int.class ? (Object) 0 : null;
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract javax.microedition.khronos.opengles.GL getGL();
}
