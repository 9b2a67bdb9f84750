// Stands in for the closed SDK's UIContext: the texts and styles of the screen an SDK step shows.
package com.ts.mobile.sdk;

import java.util.List;

public interface UIContext {

    /**
     * The style for the given tags, most general first.
     */
    UIStyle getStyle(List<String> tags);

    /**
     * The text for the key with the arguments filled in, or null when there is no such text.
     */
    String formatString(String key, List<String> args);

    /**
     * The text for the key, or null when there is no such text.
     */
    String getString(String key);
}
