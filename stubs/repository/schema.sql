-- Stand-in for the workbench's repository database: the tables and columns that the search
-- view's context queries read. Each project's database runs this, then <project>.sql.
CREATE TABLE Paths (PathID INT PRIMARY KEY, PathStr VARCHAR(1024) NOT NULL);
CREATE TABLE Occurrences (OccurID INT PRIMARY KEY, PathID INT NOT NULL, ResourceType INT NOT NULL, ResourceID INT);
CREATE TABLE Programs (ProgramID INT PRIMARY KEY, ProgramTypeID INT NOT NULL, OccurID INT, Ancestor VARCHAR(64));
CREATE TABLE ProgramAliases (ProgramId INT NOT NULL, AliasName VARCHAR(64) NOT NULL, AliasType INT NOT NULL);
CREATE TABLE Resources (ResourceID INT PRIMARY KEY, Name VARCHAR(256) NOT NULL, ResourceType INT NOT NULL);
CREATE TABLE Bms (BmsID INT PRIMARY KEY, BmsName VARCHAR(64) NOT NULL, OccurID INT, IsMapSet INT NOT NULL, AncestorID INT);
CREATE TABLE JCLPosition (PositionID INT PRIMARY KEY, ResourceType INT NOT NULL, ResourceFilePath VARCHAR(1024) NOT NULL);
CREATE TABLE JCLJob (JobID INT PRIMARY KEY, JobName VARCHAR(64) NOT NULL, MemberName VARCHAR(64), PositionID INT NOT NULL, BuildStatus INT);
CREATE TABLE CA7_Jobs (JobID INT PRIMARY KEY, JOB_NAME VARCHAR(64) NOT NULL, JCL_MEMBER VARCHAR(64));
CREATE TABLE NaturalMaps (MapID INT PRIMARY KEY, MapName VARCHAR(64) NOT NULL, OccurID INT, AncestorID INT);
CREATE TABLE AdsMaps (MapID INT PRIMARY KEY, MapName VARCHAR(64) NOT NULL, OccurId INT);
