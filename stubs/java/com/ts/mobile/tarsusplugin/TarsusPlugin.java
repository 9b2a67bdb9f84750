// Stands in for the SDK core's plugin interface: a plugin object that the host loads for the core.
package com.ts.mobile.tarsusplugin;

public interface TarsusPlugin {
}
