-- Repository rows of the sample project BANKING (stand-in data).
INSERT INTO Paths VALUES (1, 'BANKING\cobol\ACCTPGM.cbl'), (2, 'BANKING\copy\ACCTREC.cpy'), (3, 'BANKING\jcl\ACCTJOB.jcl'), (4, 'BANKING\bms\ACCTMAP.bms');
-- resource types: 1 program, 13 COBOL include, 6 BMS map
INSERT INTO Occurrences VALUES (1, 1, 1, 1), (2, 2, 13, 1), (3, 4, 6, 2), (4, 4, 6, 1);
INSERT INTO Programs VALUES (1, 1, 1, NULL);
INSERT INTO ProgramAliases VALUES (1, 'ACCTPGM', 0);
INSERT INTO Resources VALUES (1, 'ACCTREC', 13);
INSERT INTO Bms VALUES (1, 'ACCTSET', 4, 1, NULL), (2, 'ACCTMAP', 3, 0, 1);
INSERT INTO JCLPosition VALUES (1, 22, 'BANKING\jcl\ACCTJOB.jcl');
INSERT INTO JCLJob VALUES (1, 'ACCTJOB', 'ACCTJOB', 1, 1);
INSERT INTO CA7_Jobs VALUES (1, 'ACCTD01', 'ACCTJOB');
