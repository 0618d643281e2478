-- Example data of the FlexConnect stand-in: FlexConnect's synced data for a small company (tables of
-- schema-data.sql). Dates are relative to the time it is loaded, so open tasks are always started and
-- WO-0002 is always overdue. Log in as "jsmith" (employee 1, user group 1).
INSERT INTO usergroups (_id, selectprojects, wo, ter) VALUES (1, 0, 3, 2), (2, 0, 1, 0);
INSERT INTO employees (_id, firstname, surname, profilepicture, username, status, user_active, usergroup) VALUES
	(1, 'John', 'Smith', '', 'jsmith', 1, 1, 1),
	(2, 'Mary', 'Jones', '', 'mjones', 1, 1, 2);
INSERT INTO subcontractors (_id, companyname) VALUES (1, 'Acme Electrical');
INSERT INTO subemployees (_id, subid, firstname, surname, profilepic, username, status, usergroup) VALUES
	(1, 1, 'Peter', 'Brown', '', 'pbrown', 1, 2);
INSERT INTO workordercategory (_id, name, background, font) VALUES
	(1, 'Maintenance', '#1E88E5', '#FFFFFF'),
	(2, 'Health and Safety', '#E53935', '#FFFFFF'),
	(3, 'Cleaning', '#FDD835', '#000000');
INSERT INTO projects (_id, name, reference, categoryid, region, country, logo) VALUES
	(1, 'Head Office', 'HO-01', 1, 'North West', 'United Kingdom', '');
INSERT INTO projectlocations (_id, projectid, name) VALUES (1, 1, 'Reception');
INSERT INTO projectpermissions (_id, employeeid, projectid, catid) VALUES (1, 1, 1, 0);
-- 1, 2 mine (2 overdue); 3 created by me, owned by Mary; 4 Mary's, CC'd to me; 5 unassigned
INSERT INTO DATA_WO_workorder (_id, number, name, description, status, priority, category, projectid, locid, companyid,
	owner, creator, startdate, duedate, completedate, confidential, read_assigned, source, sourceid, signature_requestor,
	signature_owner) VALUES
	(1, 'WO-0001', 'Replace light fitting', '<p>The light in reception flickers.</p>', 1, 2, 1, 1, 1, 0, 1, 2,
		strftime('%s','now')-86400, strftime('%s','now')+3*86400, 0, 0, 0, 'Manual', '0-2', '', ''),
	(2, 'WO-0002', 'Check fire extinguishers', '<p>Monthly check of all extinguishers.</p>', 1, 3, 2, 1, 1, 0, 1, 1,
		strftime('%s','now')-7*86400, strftime('%s','now')-86400, 0, 0, 1, 'Manual', '0-1', '', ''),
	(3, 'WO-0003', 'Order safety signs', '<p>Two fire exit signs.</p>', 1, 1, 2, 1, 0, 0, 2, 1,
		strftime('%s','now')-2*86400, strftime('%s','now')+7*86400, 0, 0, 0, 'Manual', '0-1', '', ''),
	(4, 'WO-0004', 'Clean meeting room', '<p>After the board meeting.</p>', 1, 1, 3, 1, 0, 0, 2, 2,
		strftime('%s','now')-3600, strftime('%s','now')+86400, 0, 0, 0, 'Manual', '0-2', '', ''),
	(5, 'WO-0005', 'Fix door lock', '<p>Back door lock sticks.</p>', 1, 2, 1, 1, 1, 0, 0, 2,
		strftime('%s','now')-86400, strftime('%s','now')+2*86400, 0, 0, 0, 'Manual', '0-2', '', '');
INSERT INTO workorderelement (_id, orderid, name, description, status, completedate, source, sourceid) VALUES
	(1, 1, 'Buy bulb', 'LED, 10 W', 1, 0, 'Manual', '');
INSERT INTO workordercomment (_id, woid, comment, company, poster, date, active) VALUES
	(1, 1, 'The bulbs are in the store room.', 0, 2, strftime('%s','now')-3600, 1);
INSERT INTO wo_cc (_id, woid, cid, company, read, active) VALUES (1, 4, 1, 'E', 0, 1);
INSERT INTO flexoptions (_id, name, value) VALUES
	(1, 'WO_SIGN_Requestor', '1'),
	(2, 'WO_SIGN_Operator', '1'),
	(3, 'WO_SIGN_Requestor_MAN', '0'),
	(4, 'WO_SIGN_Operator_MAN', '0');
-- This device: shared (not personal), the company's logo (a plain blue block) and light colour
INSERT INTO connectionstate (_id, personalDevice, clogo, colour_light) VALUES (1, 0,
	'iVBORw0KGgoAAAANSUhEUgAAAGAAAAAgCAIAAABiouoDAAAARElEQVR42u3QQQkAAAgEsCthRHsazQb+hcESLNXDIQoECRIkSJAgQYIQJEiQIEGCBAlCkCBBggQJEiQIQYIECRIk6K8FNG240yBw524AAAAASUVORK5CYII=', '#BBDEFB');
