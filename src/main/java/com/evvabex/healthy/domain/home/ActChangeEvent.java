/*
 * Event object that carries one position, which is passed to its constructor.
 */
package com.evvabex.healthy.domain.home;

public class ActChangeEvent {
	public int position;

	public ActChangeEvent(int position) {
		super();
		this.position = position;
	}
}
