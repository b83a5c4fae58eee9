/*
 * Event object with no fields. A receiver learns of the change from the event's type alone.
 */
package com.evvabex.healthy.domain.home;

/**
 * 用户登录状态改变事件
 */
public class UserChangeEvent {
	public UserChangeEvent() {
		super();
	}
}
