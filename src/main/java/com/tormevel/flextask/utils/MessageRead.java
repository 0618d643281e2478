/*
 * Decides whether a work order is still unread by the employee in the saved session. When the work
 * order has company id 0 and that employee owns it, its read_assigned flag decides. In every other
 * case the employee's CC record for the work order decides, and a missing record gives false.
 */
package com.tormevel.flextask.utils;

import android.content.Context;

import com.tormevel.flexlibrary.content.helper.data.Helper_WOCC;
import com.tormevel.flexlibrary.content.helper.data.Helper_WorkOrder;
import com.tormevel.flexlibrary.content.model.data.WOCC;
import com.tormevel.flexlibrary.content.model.data.WorkOrder;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.utilities.util_Persist;

public class MessageRead {

	public static Boolean checkWO(Context context, int id) {

		Session sess = util_Persist.retrieveSession(context);
		WorkOrder wo = Helper_WorkOrder.getEmployeeGroup(context, id);

		if (wo != null) {
			if (wo.getCompanyid() == 0 && wo.getOwner() == sess.getSession_eid()) {
				if (wo.getRead_assigned() == 0) {
					return true;
				}
			} else {
				WOCC cc = Helper_WOCC.getCCForEmployee(context, wo.getWorkorderId(), 0, sess.getSession_eid());
				if (cc != null) {
					if (cc.getRead() == 0) {
						return true;
					}
				}
			}

		}

		return false;
	}

	/**
	 * Same test on an already loaded work order. Here wo must be non-null, unlike the id form,
	 * which returns false when no work order is found.
	 */
	public static Boolean checkWO(Context context, WorkOrder wo) {

		Session sess = util_Persist.retrieveSession(context);

		if (wo.getCompanyid() == 0 && wo.getOwner() == sess.getSession_eid()) {
			if (wo.getRead_assigned() == 0) {
				return true;
			}
		} else {
			WOCC cc = Helper_WOCC.getCCForEmployee(context, wo.getWorkorderId(), 0, sess.getSession_eid());
			if (cc != null) {
				if (cc.getRead() == 0) {
					return true;
				}
			}
		}
		return false;
	}
}
