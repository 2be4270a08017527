-- Stand-in for the restaurant's SQL Server database (the back office's tables, schema dbo), loaded
-- into H2 by stubs/java/stubs/TdsServer.java: a small seed to run the app against.
CREATE SCHEMA IF NOT EXISTS dbo;
CREATE TABLE dbo.tavgroupsremote (ID INT PRIMARY KEY, Emri NVARCHAR(50));
CREATE TABLE dbo.tavolinat (ID INT PRIMARY KEY, Numri INT, Grupi INT);
CREATE TABLE dbo.kamarieret (Emri NVARCHAR(50) PRIMARY KEY, Fjalekalimi NVARCHAR(50), Ngjyra NVARCHAR(20));
CREATE TABLE dbo.porosite (UID NVARCHAR(40) PRIMARY KEY, Tavolina INT, Kamarieri NVARCHAR(50),
    Mbyllur INT DEFAULT 0, Dokumenti NVARCHAR(20));
CREATE TABLE dbo.slave (ID INT IDENTITY PRIMARY KEY, UID NVARCHAR(40), Menush INT,
    Artikulli NVARCHAR(100), Sasia INT, Cmimi DECIMAL(10, 2), Opsioni NVARCHAR(200));
CREATE TABLE dbo.tbcMenuOptions (ID INT PRIMARY KEY, Opsioni NVARCHAR(100));

INSERT INTO dbo.tavgroupsremote VALUES (1, 'Salla'), (2, 'Terasa'), (3, 'Kati i dyte'), (4, 'Bari');
INSERT INTO dbo.tavolinat VALUES (1, 1, 1), (2, 2, 1), (3, 3, 1), (4, 4, 1), (5, 10, 2), (6, 11, 2);
INSERT INTO dbo.kamarieret VALUES ('Arben', '1234', '#1E5AA8'), ('Drita', '5678', '#B03A2E');
INSERT INTO dbo.tbcMenuOptions VALUES (1, 'Pa kripe'), (2, 'Me akull'), (3, 'E forte');
