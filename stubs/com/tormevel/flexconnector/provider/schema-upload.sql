-- Stand-in for FlexConnect's data (FlexConnect can't be had): the upload queue (rows waiting to be pushed),
-- the sync control and the dismissed help overlays. Columns are the models' fields.
CREATE TABLE up_events (_id INTEGER PRIMARY KEY AUTOINCREMENT, source TEXT, sourceid INTEGER, date INTEGER,
	by INTEGER, extra TEXT);
CREATE TABLE up_wo_order (_id INTEGER PRIMARY KEY AUTOINCREMENT, status INTEGER, owner INTEGER,
	companyid INTEGER, creator INTEGER, startdate INTEGER, completedate INTEGER, source TEXT, sourceid TEXT,
	name TEXT, description TEXT, confidential INTEGER, priority INTEGER, category INTEGER, projectid INTEGER,
	locid INTEGER, submitted INTEGER);
CREATE TABLE up_wo_element (_id INTEGER PRIMARY KEY AUTOINCREMENT, woid INTEGER, lwoid INTEGER, name TEXT,
	description TEXT, status INTEGER, completedate INTEGER);
CREATE TABLE up_wo_cc (_id INTEGER PRIMARY KEY AUTOINCREMENT, woid INTEGER, lwoid INTEGER, company TEXT,
	employeeid INTEGER);
CREATE TABLE up_wo_comment (_id INTEGER PRIMARY KEY AUTOINCREMENT, woid INTEGER, lwoid INTEGER,
	companyid INTEGER, employeeid INTEGER, date INTEGER, comment TEXT, submitted INTEGER);
CREATE TABLE up_wo_photo (_id INTEGER PRIMARY KEY AUTOINCREMENT, woid INTEGER, lwoid INTEGER, fileid INTEGER,
	filedata TEXT, thumbnail TEXT, companyid INTEGER, employeeid INTEGER);
CREATE TABLE up_wo_signature (_id INTEGER PRIMARY KEY AUTOINCREMENT, woid INTEGER, type INTEGER,
	signature TEXT);
CREATE TABLE up_wo_status (_id INTEGER PRIMARY KEY AUTOINCREMENT, woid INTEGER, status INTEGER,
	employeeid INTEGER, companyid INTEGER, date INTEGER);
CREATE TABLE up_wo_time_management (_id INTEGER PRIMARY KEY AUTOINCREMENT, source TEXT, sourceid INTEGER,
	companyid INTEGER, employeeid INTEGER, starttime INTEGER, endtime INTEGER, startgps TEXT, endgps TEXT,
	complete INTEGER);
CREATE TABLE sync_status (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE, next INTEGER,
	status INTEGER);
CREATE TABLE help_overlay (_id INTEGER PRIMARY KEY AUTOINCREMENT, screen TEXT, company INTEGER,
	employeeid INTEGER, date INTEGER);
