/*
 * Creates a component through reflection. buildComponent loads the generated class by name and
 * calls its static builder(). It passes each module to the setter that builderSetter finds, then
 * calls build(). Any reflective failure, including a missing setter, comes out as an
 * IllegalStateException naming the generated class.
 */
package com.ts.common.internal.di;

import java.lang.reflect.Method;

/**
 * Builds a Dagger component from its interface: the generated "Dagger" + name class beside it gets
 * each module through the builder setter taking that module's type.
 */
public final class Dagger2Helper {

    private Dagger2Helper() {
    }

    public static <T> T buildComponent(Class<T> componentClass, Object... modules) {
        // For the interface com.x.AppComponent this gives "com.x.DaggerAppComponent".
        String generatedName = componentClass.getPackage().getName() + ".Dagger" + componentClass.getSimpleName();
        try {
            Object builder = Class.forName(generatedName).getMethod("builder").invoke(null);
            for (Object module : modules) {
                // Modules are set in the order given. The setter is looked up from the module's
                // runtime class, not from a declared type.
                builderSetter(builder.getClass(), module.getClass()).invoke(builder, module);
            }
            return componentClass.cast(builder.getClass().getMethod("build").invoke(builder));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("failed to build component " + generatedName, e);
        }
    }

    private static Method builderSetter(Class<?> builderClass, Class<?> moduleClass) throws NoSuchMethodException {
        for (Method method : builderClass.getMethods()) {
            Class<?>[] parameters = method.getParameterTypes();
            // The match uses exact class equality, not assignability.
            if (parameters.length == 1 && parameters[0] == moduleClass) {
                return method;
            }
        }
        throw new NoSuchMethodException(builderClass.getName() + " takes no " + moduleClass.getName());
    }
}
