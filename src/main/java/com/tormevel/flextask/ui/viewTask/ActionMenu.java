/*
 * Declares an interface only; the class itself has no fields, state or behaviour.
 */
package com.tormevel.flextask.ui.viewTask;

/**
 * Holds only the callback a host of the task action menu implements. It receives the id of the
 * chosen action, as ViewMenu.TaskMenuaction does.
 */
public class ActionMenu {

	public interface TaskMenuaction {
		public void processAction(long id);
	}
}
