-- FlexConnect stand-in: the work-order and people tables (flexlibrary content.model.data).
-- Columns are the models' fields one to one; _id holds the model's id. Dates are Unix seconds.
CREATE TABLE DATA_WO_workorder (_id INTEGER PRIMARY KEY, number TEXT, name TEXT, priority INTEGER, description TEXT,
	status INTEGER, category INTEGER, projectid INTEGER, locid INTEGER, companyid INTEGER DEFAULT 0, owner INTEGER DEFAULT 0,
	creator INTEGER, startdate INTEGER, duedate INTEGER, completedate INTEGER, confidential INTEGER DEFAULT 0,
	read_assigned INTEGER DEFAULT 0, source TEXT, sourceid TEXT, signature_requestor TEXT, signature_owner TEXT);
CREATE TABLE workordercategory (_id INTEGER PRIMARY KEY, name TEXT, background TEXT, font TEXT);
CREATE TABLE projects (_id INTEGER PRIMARY KEY, name TEXT, reference TEXT, categoryid INTEGER, region TEXT, country TEXT,
	logo TEXT DEFAULT '');
CREATE TABLE projectlocations (_id INTEGER PRIMARY KEY, projectid INTEGER, name TEXT);
-- A grant of one project (projectid) or of one project category (catid) to an employee.
CREATE TABLE projectpermissions (_id INTEGER PRIMARY KEY, employeeid INTEGER, projectid INTEGER DEFAULT 0,
	catid INTEGER DEFAULT 0);
-- status 0 deleted, 1 open, 2 complete
CREATE TABLE workorderelement (_id INTEGER PRIMARY KEY, orderid INTEGER, name TEXT, description TEXT, status INTEGER,
	completedate INTEGER, source TEXT, sourceid TEXT);
CREATE TABLE employees (_id INTEGER PRIMARY KEY, firstname TEXT, surname TEXT, profilepicture TEXT, username TEXT,
	status INTEGER, user_active INTEGER, usergroup INTEGER);
-- selectprojects: 0 all projects, 1 the employee's projects, 2 by category permission; wo, ter: levels 0..3
CREATE TABLE usergroups (_id INTEGER PRIMARY KEY, selectprojects INTEGER DEFAULT 0, wo INTEGER DEFAULT 0,
	ter INTEGER DEFAULT 0);
-- company 'E': cid is an employee; 'S': a sub-employee
CREATE TABLE wo_cc (_id INTEGER PRIMARY KEY, woid INTEGER, cid INTEGER, company TEXT, read INTEGER DEFAULT 0,
	active INTEGER DEFAULT 1);
-- company 0: poster is an employee; else the sub-employee's subcontractor id
CREATE TABLE workordercomment (_id INTEGER PRIMARY KEY, woid INTEGER, comment TEXT, company INTEGER DEFAULT 0,
	poster INTEGER, date INTEGER, active INTEGER DEFAULT 1);
CREATE TABLE wo_files (_id INTEGER PRIMARY KEY, woid INTEGER, file TEXT, image INTEGER DEFAULT 0, filedata TEXT,
	filethumb TEXT, active INTEGER DEFAULT 1);
CREATE TABLE subemployees (_id INTEGER PRIMARY KEY, subid INTEGER, firstname TEXT, surname TEXT, profilepic TEXT,
	username TEXT, status INTEGER, usergroup INTEGER);
CREATE TABLE subcontractors (_id INTEGER PRIMARY KEY, companyname TEXT);
CREATE TABLE equipmentlist (_id INTEGER PRIMARY KEY, name TEXT, serialno TEXT, assetno TEXT);
CREATE TABLE flexoptions (_id INTEGER PRIMARY KEY, name TEXT UNIQUE, value TEXT);
-- The device's connection settings, one row: personalDevice 1 lets a session past its timeout; clogo the company
-- logo (base64 image); colour_light the company's light colour "#RRGGBB"
CREATE TABLE connectionstate (_id INTEGER PRIMARY KEY, personalDevice INTEGER DEFAULT 0, clogo TEXT DEFAULT '',
	colour_light TEXT DEFAULT '#DDDDDD');
