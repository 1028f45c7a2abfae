#!/bin/sh
# Clears PostgreSQL's buffers and the operating system's page cache, so the next query reads
# from disk. Run as root (the experiments run it through sudo).
service postgresql stop
sync
echo 3 > /proc/sys/vm/drop_caches
service postgresql start
