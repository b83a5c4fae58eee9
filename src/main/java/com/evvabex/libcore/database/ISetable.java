/*
 * Lets Settings methods take an object and use its string key.
 */
package com.evvabex.libcore.database;

public interface ISetable {
	String getKey();
}
