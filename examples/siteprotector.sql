-- Tables of the SiteProtector variant (028 siteprotectorjdbc) on H2 in MS SQL mode.
drop all objects;
create table SensorData1 (SensorDataRowID int, SensorDataID int, Name varchar(20));
create table SensorDataAVP1 (SensorDataID int, AttributeName varchar(20), AttributeValue varchar(20));
create table SensorDataResponse1 (SensorDataID int, ResponseTypeName varchar(20), ResponseName varchar(20));
create table AuditCategory (AuditCategoryID int, AuditCategoryDesc varchar(20));
create table AuditEventCMD (AuditEventCMDID int, AuditCategoryID int, EventDesc varchar(20));
create table AuditTrail (AuditTrailID int, AuditEventCMDID int, UserName varchar(20), AuditTime timestamp);
create table AuditInfo (AuditTrailID int, ParamName varchar(20), ParamValue varchar(20));
insert into AuditCategory values (1, 'Policy');
insert into AuditEventCMD values (1, 1, 'Apply');
insert into SensorData1 values (1, 100, 'old');
insert into AuditTrail values (1, 1, 'old', '2024-01-01 00:00:00');
