-- Stand-in for the site's Oracle database: the tables that the stage-2 upgrade reads and the
-- package that it calls, in Oracle syntax as MariaDB takes it in Oracle mode. Loaded by setup.sh.
SET sql_mode=ORACLE;

CREATE TABLE IF NOT EXISTS system_parameters
(
	category VARCHAR2(64) NOT NULL,
	name VARCHAR2(64) NOT NULL,
	value VARCHAR2(1024)
);

CREATE TABLE IF NOT EXISTS video_assets
(
	video_reference NUMBER(10),
	proxy_metadata_migrated CHAR(1) DEFAULT 'N' NOT NULL
);

DELIMITER /
CREATE OR REPLACE PACKAGE va60_upgrade_video AS
	PROCEDURE update_video_proxy_info(p_video_ref NUMBER);
END;
/
CREATE OR REPLACE PACKAGE BODY va60_upgrade_video AS
	-- Marks the proxy metadata of every row of the reference as migrated.
	PROCEDURE update_video_proxy_info(p_video_ref NUMBER) AS
	BEGIN
		UPDATE video_assets SET proxy_metadata_migrated = 'Y' WHERE video_reference = p_video_ref;
	END;
END;
/
DELIMITER ;
