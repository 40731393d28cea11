/*
 * Stand-in for the game's Lua side, reached through the Cocos2d-x Lua bridge: each call prints
 * one line, the function (name or id) then the argument, and is kept in calls for tests to read.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLuaJavaBridge {

    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static void callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        record(luaFunctionName, value);
    }

    public static void callLuaFunctionWithString(int luaFunctionId, String value) {
        record(String.valueOf(luaFunctionId), value);
    }

    public static void releaseLuaFunction(int luaFunctionId) {
        record("releaseLuaFunction", String.valueOf(luaFunctionId));
    }

    private static void record(String function, String argument) {
        String line = function + " " + argument;
        System.out.println(line);
        calls.add(line);
    }
}
