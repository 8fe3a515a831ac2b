/*
 * Looks up a class name for a service name in a map built afresh on every call, then obtains that
 * class's singleton instance from TypesContainer.
 */
package kd.eafc.syset.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;

public class ServiceFactory {
	
	private static Map<String, String> getEafcServiceMap(){
		Map<String, String> serviceMap = new HashMap<String, String>();

		return serviceMap;
	}

	
	
	public static Object getService(String serviceName) {
		String className = getEafcServiceMap().get(serviceName);
		return TypesContainer.getOrRegisterSingletonInstance(className);
	}
    
}
