// Stands in for the JS debugger library's script source interface: the scripts a debugger may list
// and the source of each.
package com.alexii.j2v8debugger;

import java.util.Collection;

public interface ScriptSourceProvider {

    Collection<String> getAllScriptIds();

    String getSource(String scriptId);
}
