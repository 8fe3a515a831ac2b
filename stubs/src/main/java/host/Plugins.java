// Stand-in for the Kingdee Cosmic platform's plug-in loader: creates a plug-in from its class name.
package host;

public class Plugins {
    public static Object create(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create plug-in " + className, e);
        }
    }
}
