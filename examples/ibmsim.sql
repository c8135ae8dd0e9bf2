-- Identity audit tables (027) in MariaDB's database ITIMUSER; upper-case names as the code reads them.
drop table if exists AUDIT_EVENT, AUDIT_MGMT_TARGET, AUDIT_MGMT_PROVISIONING, AUDIT_MGMT_DELEGATE, AUDIT_MGMT_LEASE, RECERTIFICATIONLOG;
create table AUDIT_EVENT (ID int, ITIM_EVENT_CATEGORY varchar(40), ACTION varchar(40));
create table AUDIT_MGMT_TARGET (EVENT_ID int, TARGET_NAME varchar(20));
create table AUDIT_MGMT_PROVISIONING (EVENT_ID int, ACCOUNT varchar(20));
create table RECERTIFICATIONLOG (COMPLETED datetime, STATUS varchar(20));
insert into AUDIT_EVENT values (1, 'AccountManagement', 'Add');
insert into RECERTIFICATIONLOG values ('2024-01-01 00:00:00', 'old');
