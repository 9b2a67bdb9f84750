package com.ts.mobile.tarsusmarshal;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Object;
import com.ts.common.internal.core.logger.Log;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.WeakHashMap;

/**
 * Registry of marshalling proxy factories, for creating Java->JS proxy instances, where
 * the required factory is determined using the Tarsus interface name for the object
 * being marshalled.
 */
public class JavaToJsProxyManager
{
	private static String TAG = JavaToJsProxyManager.class.getName();

	/**
	 * Factories are cached per Tarsus interface name. They are created on first use and never
	 * removed.
	 */
	private HashMap<String, JavaToJsProxyFactory<?>> javaToJsProxyFactory = new HashMap<>();


	/**
	 * WeakHashMap to keep track marshalled proxies.
	 * It facilitates to find already marshalled JS Proxy with its wrapped native Java object.
	 */
	private WeakHashMap<Object, V8Object> javaToJsProxies = new WeakHashMap<>();

	/**
	 * Marshalls instance of given Java interface to JS Value.
	 *
	 * @param javaObject The Java object we need to marshall to JS.
	 * @return Marshalled JS value of provided Java object
	 */
	public V8Object marshalInterfaceToJsValue(final Object javaObject, final V8 runtime)
	{
		Log.d(TAG, "Number of recorded Java-to-JS proxies: " + javaToJsProxies.size());

		if (javaObject == null)
		{
			// If javaObject is null, there is nothing to return.
			return null;
		}

		// An object that already wraps a JS object goes back as that same JS object, so a round
		// trip never adds a second layer of wrapping.
		if (javaObject instanceof JsMarshallingProxy)
		{
			return ((JsMarshallingProxy)javaObject).getUnderlyingJsObject().twin();
		}

		// The WeakHashMap drops an entry once its Java object is collected.
		V8Object proxy = javaToJsProxies.get(javaObject);

		if(proxy != null) {
			// The cached handle is weak, so V8 may already have released it once JS stopped
			// referencing the proxy. Such an entry is removed and a new proxy is built.
			if (!proxy.isReleased()) {
				// Returns a twin so the caller owns its own handle while the cached one stays
				// weak.
				return proxy.twin();
			} else {
				javaToJsProxies.remove(javaObject);
			}
		}

		final String tarsusInterfaceName = getTarsusInterfaceName(javaObject);
		try
		{
			proxy = getProxyFactoryForInterfaceName(tarsusInterfaceName).marshalJavaToJsRuntime(runtime, javaObject);
			// Weak reference to object should be restored after JsMarshallingProxy creation.
			// It happens when proxy has already been released (see code above)
			javaToJsProxies.put(javaObject, (V8Object) proxy.twin().setWeak());

			return proxy;
		}
		catch (Exception ex)
		{
			throw new RuntimeException("JavaToJsProxy instantiation failed for " + tarsusInterfaceName, ex);
		}
	}

	private JavaToJsProxyFactory getProxyFactoryForInterfaceName(String tarsusType)
		throws IllegalAccessException, InstantiationException
	{
		JavaToJsProxyFactory<?> jsToJavaProxyFactory = javaToJsProxyFactory.get(tarsusType);
		if (jsToJavaProxyFactory == null)
		{
			// E.g. interface "Foo" gives "JavaToJsProxyFactoryFoo".
			final String proxyClassName = "JavaToJsProxyFactory" + tarsusType;
			Class<?> factoryClass = null;
			final String[] factoryPackages = new String[] {
					"com.ts.mobile.tarsusmarshal.sdk.",
					"com.ts.mobile.tarsusmarshal.sdkhost.",
					"com.ts.mobile.tarsusmarshal.",
					"com.ts.mobile.tarsusmarshal.tarsusplugin."};
			// The loop never breaks, so a class found in a later package wins over an earlier one.
			for (final String pkg : factoryPackages)
			{
				try
				{
					factoryClass = Class.forName(pkg + proxyClassName);
				}
				catch (ClassNotFoundException ex)
				{
				}
			}
			if (factoryClass == null)
			{
				throw new RuntimeException("Tarsus marshalling error; can't find proxy factory class for " + tarsusType);
			}

			// The factory class needs an accessible no-argument constructor.
			jsToJavaProxyFactory = (JavaToJsProxyFactory<?>)factoryClass.newInstance();
			javaToJsProxyFactory.put(tarsusType, jsToJavaProxyFactory);
		}

		return jsToJavaProxyFactory;
	}

	private String getTarsusInterfaceName(final Object theJavaObject)
	{
		String tarsusInterfaceName = null;
		try
		{
			// tarsusInterfaceName is attached to basic interface. Thus, we have to identify most specific(bottom) interface(interfaceClass)
			// for our proxy and retrieve __tarsusInterfaceName value from it
			Class<?> theJavaClass;
			Class<?> interfaceClass = null;
			// Walks the superclass chain. A tagged interface replaces the current choice only when
			// it is a subtype of it, so the most specific interface's name wins.
			for (theJavaClass = theJavaObject.getClass(); theJavaClass != null; theJavaClass = theJavaClass.getSuperclass())
			{
				for (final Class<?> iface : theJavaClass.getInterfaces())
				{
					if (interfaceClass == null || interfaceClass.isAssignableFrom(iface)){
						try
						{
							// looking for field
							final Field foundField = iface.getField("__tarsusInterfaceName");
							// The field is static, so the argument passed to get is not used.
							tarsusInterfaceName = (String)foundField.get(theJavaObject.getClass());
							interfaceClass = iface;
						}
						catch (NoSuchFieldException ex)
						{
						}
					}
				}
			}
			if (tarsusInterfaceName != null)
			{
				return tarsusInterfaceName;
			}

			// Falls back to a public field on the class itself. Any failure becomes a
			// RuntimeException without a cause.
			return (String)theJavaObject.getClass().getField("__tarsusInterfaceName").get(theJavaObject.getClass());
		}
		catch (Exception ex)
		{
			throw new RuntimeException("Can't retrieve tarsus interface name from marshalled object.");
		}
	}
}
