-- Repository rows of the sample project PAYROLL (stand-in data).
INSERT INTO Paths VALUES (1, 'PAYROLL\cobol\PAYCALC.cbl'), (2, 'PAYROLL\copy\PAYREC.cpy'), (3, 'PAYROLL\jcl\PAYJOB.jcl');
INSERT INTO Occurrences VALUES (1, 1, 1, 1), (2, 2, 13, 1);
INSERT INTO Programs VALUES (1, 1, 1, NULL);
INSERT INTO ProgramAliases VALUES (1, 'PAYCALC', 0);
INSERT INTO Resources VALUES (1, 'PAYREC', 13);
INSERT INTO JCLPosition VALUES (1, 22, 'PAYROLL\jcl\PAYJOB.jcl');
INSERT INTO JCLJob VALUES (1, 'PAYJOB', 'PAYJOB', 1, 1);
