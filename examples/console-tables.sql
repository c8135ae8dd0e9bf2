-- The console tables the forms 005/012 and the config-change filter of 036/039 read.
CREATE TABLE IF NOT EXISTS sensorprotocolconfig (id BIGINT PRIMARY KEY, spid INT);
CREATE TABLE IF NOT EXISTS sensorprotocolconfigparameters (sensorprotocolconfigid BIGINT, name VARCHAR(64), value VARCHAR(255));
CREATE TABLE IF NOT EXISTS sensordevice (id BIGINT, eccomponentid INT, deviceenabled BOOLEAN, deployed BOOLEAN, spconfig BIGINT);
DELETE FROM sensorprotocolconfig WHERE id IN (7, 8);
DELETE FROM sensorprotocolconfigparameters WHERE sensorprotocolconfigid IN (7, 8);
DELETE FROM sensordevice WHERE spconfig IN (7, 8);
-- config 7: TCP multi-line syslog (protocol 23) on 12468; config 8: TLS syslog (protocol 22) on 6514
INSERT INTO sensorprotocolconfig VALUES (7, 23), (8, 22);
INSERT INTO sensorprotocolconfigparameters VALUES (7, 'tcpMultilinePort', '12468'), (8, 'tlsListenPort', '6514');
INSERT INTO sensordevice VALUES (1, 5, true, true, 7), (2, 5, true, true, 8);
