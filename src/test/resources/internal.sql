-- Five customers with their choices for density 50: every choice is 1 but customer 2's C_CUSTKEY,
-- customer 3's C_NAME and customer 4's C_COMMENT.
CREATE TABLE CUSTOMER (
    C_CUSTKEY integer PRIMARY KEY,
    C_NAME varchar(25),
    C_ADDRESS varchar(40),
    C_NATIONKEY integer,
    C_PHONE char(15),
    C_ACCTBAL numeric(15,2),
    C_MKTSEGMENT char(10),
    C_COMMENT varchar(117),
    C_CUSTKEY_CHOICE_50 integer,
    C_NAME_CHOICE_50 integer,
    C_ADDRESS_CHOICE_50 integer,
    C_NATIONKEY_CHOICE_50 integer,
    C_PHONE_CHOICE_50 integer,
    C_ACCTBAL_CHOICE_50 integer,
    C_MKTSEGMENT_CHOICE_50 integer,
    C_COMMENT_CHOICE_50 integer
);
INSERT INTO CUSTOMER VALUES
    (1, 'Customer#000000001', 'Address 1', 15, '25-989-741-2988', 711.56, 'BUILDING', 'Comment 1', 1, 1, 1, 1, 1, 1, 1, 1),
    (2, 'Customer#000000002', 'Address 2', 13, '23-768-687-3665', 121.65, 'AUTOMOBILE', 'Comment 2', 0, 1, 1, 1, 1, 1, 1, 1),
    (3, 'Customer#000000003', 'Address 3', 1, '11-719-748-3364', 7498.12, 'AUTOMOBILE', 'Comment 3', 1, 0, 1, 1, 1, 1, 1, 1),
    (4, 'Customer#000000004', 'Address 4', 4, '14-128-190-5944', 2866.83, 'MACHINERY', 'Comment 4', 1, 1, 1, 1, 1, 1, 1, 0),
    (5, 'Customer#000000005', 'Address 5', 3, '13-750-942-6364', 794.47, 'HOUSEHOLD', 'Comment 5', 1, 1, 1, 1, 1, 1, 1, 1);
