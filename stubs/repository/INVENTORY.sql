-- Repository rows of the sample project INVENTORY (stand-in data).
INSERT INTO Paths VALUES (1, 'INVENTORY\cobol\STOCKUPD.cbl');
INSERT INTO Occurrences VALUES (1, 1, 1, 1);
INSERT INTO Programs VALUES (1, 1, 1, NULL);
INSERT INTO ProgramAliases VALUES (1, 'STOCKUPD', 0);
