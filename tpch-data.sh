#!/bin/sh
# Writes the schema files that the experiments load under /home/dbconsent/tpch-data: for each
# CUSTOMER size an internal file for each density, and one external file for all densities. Each
# file makes its own rows when psql runs it. ROWS_PER_MILLION (default 1000000) is how many rows
# stand for one million.
# Usage: ./tpch-data.sh [ROWS_PER_MILLION]
set -e
rows_per_million=${1:-1000000}
columns="C_CUSTKEY C_NAME C_ADDRESS C_NATIONKEY C_PHONE C_ACCTBAL C_MKTSEGMENT C_COMMENT"
densities="100 90 50 10 1"
# 1 (the customer consents) for about density percent of the rows, drawn anew at each call.
choice="(random() < :density / 100.0)::int"

# CUSTOMER with its $rows rows; $1 and $2 add columns after the eight TPC-H ones, and their values.
customer() {
    cat <<SQL
\\set rows $rows
CREATE TABLE CUSTOMER (
    C_CUSTKEY integer PRIMARY KEY,
    C_NAME varchar(25),
    C_ADDRESS varchar(40),
    C_NATIONKEY integer,
    C_PHONE char(15),
    C_ACCTBAL numeric(15,2),
    C_MKTSEGMENT char(10),
    C_COMMENT varchar(117)$1
);
INSERT INTO CUSTOMER
SELECT i,
    'Customer#' || lpad(i::text, 9, '0'),
    substr(md5(i::text), 1, 10 + i % 20),
    i % 25,
    (10 + i % 25) || '-' || (100 + i % 900) || '-' || (100 + i * 7 % 900) || '-' || (1000 + i * 13 % 9000),
    round((random() * 10999.98 - 999.99)::numeric, 2),
    (ARRAY['AUTOMOBILE', 'BUILDING', 'FURNITURE', 'HOUSEHOLD', 'MACHINERY'])[1 + i % 5],
    'customer ' || i || ' ' || md5((i * 31)::text)$2
FROM generate_series(1, :rows) AS i;
SQL
}

for size in 1 5 10 15; do
    dir=/home/dbconsent/tpch-data/customer${size}million
    rows=$((size * rows_per_million))
    for density in $densities; do
        mkdir -p "$dir/internal$density"
        definitions=""
        values=""
        for column in $columns; do
            definitions="$definitions,
    ${column}_CHOICE_$density integer"
            values="$values,
    $choice"
        done
        {
            echo "\\set density $density"
            customer "$definitions" "$values"
        } > "$dir/internal$density/schema_internal.sql"
    done
    {
        customer "" ""
        for density in $densities; do
            echo "\\set density $density"
            for column in $columns; do
                echo "CREATE TABLE CUSTOMER_${column}_$density (C_CUSTKEY integer PRIMARY KEY, ${column}_CHOICE integer);"
                echo "INSERT INTO CUSTOMER_${column}_$density SELECT C_CUSTKEY, $choice FROM CUSTOMER;"
            done
        done
    } > "$dir/schema_external.sql"
done
