package com.ts.mobile.tarsusmarshal;

import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;
import com.ts.common.internal.core.logger.Log;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.HashMap;

public class JsToJavaProxyManager {
	private static final String TAG = Log.getLogTag(JsToJavaProxyManager.class);

	private HashMap<String, Class<?>> jsToJavaProxyClasses = new HashMap<>();

	/**
	 * Keeps the V8 handle outside the referent, so it can still be closed after the proxy has been
	 * collected.
	 */
	private static class JsMarshallingProxyWeakReference extends WeakReference<JsMarshallingProxy> {
		private V8Value valueToRelease;

		JsMarshallingProxyWeakReference(JsMarshallingProxy referent, ReferenceQueue<JsMarshallingProxy> queue){
			super(referent, queue);
			valueToRelease = referent.getUnderlyingJsObject();
		}

		public V8Value getV8ValueForProxy(){
			return valueToRelease;
		}
	}

	/**
	 * Holds proxies weakly. When a proxy is collected, its entry is removed and its underlying V8
	 * handle is closed.
	 */
	private WeakValueMap<JsToJavaProxyMappingKey, JsMarshallingProxy> jsToJavaProxies =
			new WeakValueMap<JsToJavaProxyMappingKey, JsMarshallingProxy>(){
				@Override
				protected void releaseRemovedEntry(JsToJavaProxyMappingKey key, WeakReference<JsMarshallingProxy> value) {
					super.releaseRemovedEntry(key, value);
					((JsMarshallingProxyWeakReference)value).getV8ValueForProxy().close();
				}

				@Override
				protected WeakReference<JsMarshallingProxy> createValueReference(JsMarshallingProxy value, ReferenceQueue<JsMarshallingProxy> queue) {
					return new JsMarshallingProxyWeakReference(value, queue);
				}
			};

	/**
	 * Registry storing object IDs to their backing Java objects, with
	 * the objects bearing an ID and reference when being marshalled to
	 * JavaScript, and said reference being used to restore the object to Java
	 * when the ID is encountered during JavaScript to Java marshalling.
	 */
	private MarshalledObjectIdRegistry objectIdRegistry;


	public JsToJavaProxyManager(final MarshalledObjectIdRegistry registry){
		objectIdRegistry = registry;
	}

	/**
	 * Marshalls JS value to a Java object of appropriate class.
	 *
	 * @param jsReferenceToObject V8 reference to JS object.
	 * @param javaClass Class of the Java interface to marshall to.
	 * @param tarsusInterfaceName Name of the Tarsus interface that is used by the JS proxy class (JsToJavaProxyXXXX)
	 * @return Instance of given Java interface.
	 */
	public Object marshalJsValueToInterface(final V8Object jsReferenceToObject, final Class<?> javaClass, final String tarsusInterfaceName, final boolean skipCache)
	{
		Log.d(TAG, "Number of recorded JS-to-Java proxies: " + jsToJavaProxies.size());

		if (jsReferenceToObject == null || jsReferenceToObject.isUndefined())
		{
			// If jsReferenceToObject is null, there is nothing to return.
			return null;
		}

		// A JS object carrying __proxiedJavaObject wraps a Java object. It is unwrapped through
		// the registry instead of being proxied again. An unknown id or a class mismatch throws.
		if (jsReferenceToObject.contains("__proxiedJavaObject")) {
			final String objectId = jsReferenceToObject.getString("__proxiedJavaObject");
			final Object result = objectIdRegistry.lookupObjectId(objectId);
			if (result != null) {
				if (javaClass.isInstance(result)) {
					return result;
				} else {
					throw new RuntimeException("Failed to unwrapPrivateKey an object from Java-to-JS proxy ID " +
							objectId + "; ID bearing object of class '" + result.getClass().getCanonicalName() +
							"' does not match expected class '" + javaClass.getCanonicalName() + "'.");
				}
			}
			throw new RuntimeException("Failed to unwrapPrivateKey an object from Java-to-JS proxy ID " + objectId);
		}

		final JsToJavaProxyMappingKey key = new JsToJavaProxyMappingKey(jsReferenceToObject);

		JsMarshallingProxy marshallingProxy = jsToJavaProxies.get(key);
		if (marshallingProxy != null) {
			// A cached proxy of the wrong type throws. It is never replaced by a new proxy.
			if (!javaClass.isInstance(marshallingProxy)) {
				throw new RuntimeException("Cached proxy class " + marshallingProxy.getClass().getCanonicalName() + " doesn't implement requested class " + javaClass.getCanonicalName());
			} else {
				return marshallingProxy;
			}
		}

		// Determine the correct Tarsus interface name, if it is not provided by the caller.
		String interfaceName = tarsusInterfaceName;
		// The name comes first from the caller, then from the JS constructor's
		// __tarsusInterfaceName, then from the static field on javaClass.
		if (interfaceName == null)
		{
			// Ask the JS proxy instance about its type.
			final V8Object jsClassHandle = jsReferenceToObject.getObject("constructor");
			if (jsClassHandle.contains("__tarsusInterfaceName"))
			{
				interfaceName = jsClassHandle.getString("__tarsusInterfaceName");
			}
			// Only the constructor handle is closed here. jsReferenceToObject is passed on to the
			// proxy.
			jsClassHandle.close();
		}

		try
		{
			if (interfaceName == null)
			{
				// The proxy didn't provide the interface name, so make use
				// of the Java proxy type to get the interface name from.
				interfaceName = (String)javaClass.getField("__tarsusInterfaceName").get(javaClass);
			}
		}
		catch (Exception ex)
		{
			throw new RuntimeException("Can't retrieve tarsus interface name from marshalled object.");
		}

		// E.g. interface name "Foo" gives class "JsToJavaProxyFoo".
		Class<?> jsToJavaProxyClass = getJsToJavaProxyClass("JsToJavaProxy" + interfaceName);

		try
		{
			// The proxy class must have a public constructor taking a V8Object.
			final Constructor<?> proxyConstructor = jsToJavaProxyClass.getConstructor(V8Object.class);
			final JsMarshallingProxy proxy = (JsMarshallingProxy)proxyConstructor.newInstance(jsReferenceToObject);

			if (!javaClass.isInstance(proxy)) {
				throw new Exception("Proxy class " + jsToJavaProxyClass.getCanonicalName() + " doesn't implement requested class " + javaClass.getCanonicalName());
			}

			// With skipCache set, each call creates a new proxy, and nothing closes
			// jsReferenceToObject through the cache.
			if(!skipCache) {
				// Once cached, the proxy's JS handle is closed by releaseRemovedEntry after the
				// proxy is collected.
				jsToJavaProxies.put(new JsToJavaProxyMappingKey(jsReferenceToObject), proxy);
			}

			return proxy;
		}
		catch (Exception ex)
		{
			throw new RuntimeException("JsToJavaProxy instantiation failed for " + jsToJavaProxyClass.getCanonicalName(), ex);
		}
	}

	private Class<?> getJsToJavaProxyClass(String jsPoxyClassName) {
		Class<?> result = jsToJavaProxyClasses.get(jsPoxyClassName);
		if(result != null){
			return result;
		}

		final String[] packages = new String[]{
				"com.ts.mobile.tarsusmarshal.sdk.",
				"com.ts.mobile.tarsusmarshal.sdkhost.",
				"com.ts.mobile.tarsusmarshal.tarsusplugin."};

		// No break, so the last package that has the class wins. Only successful lookups are
		// cached, so a missing class is searched for again on each call.
		for (final String pkg : packages)
		{
			try
			{
				result = Class.forName(pkg + jsPoxyClassName);
			}
			catch (ClassNotFoundException ex)
			{
				/* Try the next package. */
			}
		}
		if (result == null)
		{
			throw new RuntimeException("Tarsus marshalling error; can't find proxy factory " + jsPoxyClassName);
		}

		jsToJavaProxyClasses.put(jsPoxyClassName, result);
		return result;
	}
}
