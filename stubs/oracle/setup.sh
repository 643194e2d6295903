#!/usr/bin/env bash
# Stand-in for the site's Oracle database: installs and starts the MariaDB server from Debian's
# packages where it is missing, creates the database and the user that the upgrade program logs
# in with, and loads schema.sql. It can run again without harm.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
DB=evsara
DB_USER=video_user
DB_PASSWORD=video_user_passwd
SUDO=
[ "$(id -u)" = 0 ] || SUDO=sudo

if ! command -v mariadbd >/dev/null 2>&1
then
	$SUDO apt-get update
	DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y mariadb-server
fi
if ! $SUDO mariadb-admin ping >/dev/null 2>&1
then
	$SUDO service mariadb start
fi
$SUDO mariadb <<SQL
CREATE DATABASE IF NOT EXISTS $DB;
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
GRANT ALL ON $DB.* TO '$DB_USER'@'localhost';
SQL
$SUDO mariadb "$DB" < "$here/schema.sql"
