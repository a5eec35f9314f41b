/*
 * Callback asked to load the areas for a level, given that level's parent code.
 */
package com.dratarex.components.address;

public interface AddressListener {
	public void requestLevel(int level, String code);
}
