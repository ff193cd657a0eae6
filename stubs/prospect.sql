-- Stand-in for the Prospect server: the seed of its database. Read by stubs/prospect-server.sh.
-- Datasources (one local, remote ones end in -RS), the module deployed on the remote one with its
-- primitive fields, and the users with their roles and datasource.
CREATE TABLE pe_datasource (datasource_id INT PRIMARY KEY, datasource_name VARCHAR(64) NOT NULL, is_local BOOLEAN NOT NULL);
CREATE TABLE pe_module_version_vw (module_version_id INT PRIMARY KEY, module_name VARCHAR(64) NOT NULL);
CREATE TABLE pe_module_deployments (datasource_id INT NOT NULL, module_id INT NOT NULL);
CREATE TABLE pe_mv_field_vw (mv_field_id INT PRIMARY KEY, module_version_id INT NOT NULL, mv_entity_name VARCHAR(64) NOT NULL,
  mv_field_name VARCHAR(64) NOT NULL);
CREATE TABLE pe_user (user_id VARCHAR(64) PRIMARY KEY, password VARCHAR(64) NOT NULL, roles VARCHAR(128) NOT NULL,
  datasource_id INT NOT NULL);

INSERT INTO pe_datasource VALUES (1, 'PROSPECT', TRUE), (2, 'NETWORK-RS', FALSE);
INSERT INTO pe_module_version_vw VALUES (10, 'Interface Performance 3.1');
INSERT INTO pe_module_deployments VALUES (2, 10);
INSERT INTO pe_mv_field_vw VALUES (100, 10, 'INTERFACE', 'IN_OCTETS'), (101, 10, 'INTERFACE', 'OUT_OCTETS'),
  (102, 10, 'INTERFACE', 'IF_SPEED'), (103, 10, 'INTERFACE', 'ERRORS');
INSERT INTO pe_user VALUES ('admin', 'admin123', 'DataExport,DataImport', 2), ('guest', 'guest123', '', 2);
