/*
 * Base data holder that gives subclasses a public styleType, which defaults to 0, and a selection
 * flag.
 */
package com.evvabex.healthy.domain;

/**
 * HomeBase
 */
public class BaseBean {
	public int styleType = 0;
	private boolean isSelected;
	public boolean isSelected() {
		return isSelected;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

}
