/*
 * Declares two nested interfaces and nothing else; the class holds no state, and a host implements
 * both to receive a title and action ids.
 */
package com.tormevel.flextask.ui.viewTask.Actions;

/**
 * Holds only the callbacks a host of the time management action implements, the same pair as
 * ActionDueDate. Time is started and stopped by TaskActivity itself (actions 1011 to 1013).
 */
public class ActionTimeManagement {

	// Container Activity must implement this interface
	public interface SetTitle
	{
		public void updateTitle(String aTitle);
	}

	// Container Activity must implement this interface
	public interface ProcessAction
	{
		public void processAction(long action);
	}
}
