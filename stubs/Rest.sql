-- Stand-in for the back office's export of the menu onto the device's KIT/Rest.db (SQLite):
-- a small sample that the README's start and the tests load.
CREATE TABLE IF NOT EXISTS tbcCategories (ID INTEGER PRIMARY KEY, Emri TEXT, Kuzhine INTEGER);
CREATE TABLE IF NOT EXISTS tbMenu (ID INTEGER PRIMARY KEY, Emri TEXT, menucat INTEGER, Cmimi REAL);
DELETE FROM tbcCategories;
DELETE FROM tbMenu;
INSERT INTO tbcCategories VALUES (1, 'Pica', 1), (2, 'Sallata', 1), (3, 'Pije', 0), (4, 'Kafe', 0);
INSERT INTO tbMenu VALUES (1, 'Margarita', 1, 4.5), (2, 'Capricciosa', 1, 5.5), (3, 'Sallate shope', 2, 3),
    (4, 'Coca-Cola', 3, 1.5), (5, 'Uje', 3, 0.5), (6, 'Makiato', 4, 0.8), (7, 'Espreso', 4, 0.7);
