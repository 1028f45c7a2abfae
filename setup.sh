#!/bin/sh
# Prepares this machine for the experiments. Run as root, with PGPASSWORD exported; safe to run
# again.
set -e
if ! dpkg -s postgresql sudo > /dev/null 2>&1; then
    apt-get update
    apt-get install -y postgresql sudo
fi
service postgresql start
# The login role the experiments use, with the password from PGPASSWORD.
if [ -z "$(runuser -u postgres -- psql -h /var/run/postgresql -tAc "SELECT 1 FROM pg_roles WHERE rolname = 'dbconsent'")" ]; then
    echo "CREATE ROLE dbconsent LOGIN CREATEDB PASSWORD :'password';" |
        runuser -u postgres -- psql -h /var/run/postgresql -v ON_ERROR_STOP=1 -v password="${PGPASSWORD:?}"
fi
mkdir -p /home/dbconsent/experiments/hippocratic
# The experiments run /home/dbconsent/code/clearpostgrescache.sh.
[ -e /home/dbconsent/code ] || ln -sfn "$(cd "$(dirname "$0")" && pwd)" /home/dbconsent/code
