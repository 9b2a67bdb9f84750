// Stands in for the SDK core's embedding interface: the core object as the native side sees it
// right after creation, before it has a host.
package com.ts.mobile.sdkhost;

public interface TarsusEmbedding {

    void setTarsusHost(TarsusHost host);
}
