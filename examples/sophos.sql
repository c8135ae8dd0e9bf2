-- Antivirus console reporting views (029) as MariaDB tables in database semtest.
drop table if exists vComputerHostData, vEvents, vThreatEventData;
create table vComputerHostData (ComputerID varchar(8), IPAddress varchar(20), Name varchar(20), Domain varchar(20));
create table vEvents (EventID int, ComputerID varchar(8), UserName varchar(20), EventTime datetime, EventTypeName varchar(20),
  ItemName varchar(20), FileName varchar(20), Location varchar(20), Priority int, ThreatName varchar(20));
create table vThreatEventData (EventID int, ActionTakenName varchar(20), StatusName varchar(20));
insert into vComputerHostData values ('c1', '192.0.2.5', 'pc1', 'CORP');
insert into vEvents values (1, 'c1', 'old', '2024-01-01 00:00:00', 'Firewall', 'i', 'f', 'l', 1, 'x');
