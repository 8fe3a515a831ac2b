// Stand-in for the Kingdee Cosmic platform: calls a micro-service of another app; the services that exist here
// are the stand-in classes in host.services, named as the service.
package kd.bos.servicehelper;

import java.lang.reflect.Method;

public class DispatchServiceHelper {
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        // cloudId and appId are ignored here; the platform routes by them.
        Object service = host.Plugins.create("host.services." + serviceName);
        for (Method m : service.getClass().getMethods()) {
            if (m.getName().equals(methodName) && m.getParameterCount() == params.length) {
                try {
                    return m.invoke(service, params);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("no method " + serviceName + "." + methodName);
    }
}
