/*
 * Holds mutable reading toolbar flags with plain getters and setters. It starts unlocked, with
 * curl and sound switched on and openPopupId set to -1.
 */
package com.lorvanex.dresden.businesspunk.adapter;

public class ToolbarState {
	private boolean isLock= false;
	private boolean isCurlOn = true;
	private boolean isSoundOn = true;
	private int openPopupId = -1;
	
	public boolean isLock() {
		return isLock;
	}
	public void setLock(boolean isLock) {
		this.isLock = isLock;
	}
	public boolean isCurlOn() {
		return isCurlOn;
	}
	public void setCurlOn(boolean isCurlOn) {
		this.isCurlOn = isCurlOn;
	}
	public boolean isSoundOn() {
		return isSoundOn;
	}
	public void setSoundOn(boolean isSoundOn) {
		this.isSoundOn = isSoundOn;
	}
	public int getOpenPopupId() {
		return openPopupId;
	}
	public void setOpenPopupId(int openPopupId) {
		this.openPopupId = openPopupId;
	}
	
}
