-- "Центральное л-во (демо)" (Full access): near Minsk.
-- Map data (appended to schema.sql by the build). Coordinates: lonE6/latE6; blobs big-endian int32 (data.md 1.3).
-- Shape 1: (27.805000,53.855000) (27.809000,53.855000) (27.809000,53.858000) (27.807000,53.859000) (27.805000,53.858000) (27.805000,53.855000)
-- Shape 2: (27.809000,53.855000) (27.813000,53.855500) (27.813000,53.859000) (27.807000,53.859000) (27.809000,53.858000) (27.809000,53.855000)
-- Label 1: "в.1" at (27.807000,53.857000), cp1251
-- Label 2: "в.2" at (27.810200,53.857300), cp1251
-- Buckets: the extents of these features, lon 27.805000..27.813000, lat 53.855000..53.859000 (bucket 0 and the whole map, Id -1).
INSERT INTO Buckets VALUES (-1, 27805000, 27813000, 53855000, 53859000, -1);
INSERT INTO Buckets VALUES ( 0, 27805000, 27813000, 53855000, 53859000, -1);

INSERT INTO Layers VALUES (1, 'Выделы', 0, 1, 10, 0, 1, 0, 0, 6736998 /*0x66CC66*/, 1, 1, 1, NULL,NULL,NULL,NULL,NULL, 0);
INSERT INTO Layers VALUES (2, 'Номера выделов', 4, 1, 12, 0, 1, 0, 0, 0, 1, 0, -1, NULL,NULL,NULL,NULL,NULL, 0);

-- Offsets = {objectId, byteLength, flags(colour)} per shape; Data = the vertex records back to back.
INSERT INTO Features VALUES (1, 1, 0, X'00000001000000300066CC6600000002000000300066CC66',
  X'01A845480335C31801A854E80335C31801A854E80335CED001A84D180335D2B801A845480335CED001A845480335C31801A854E80335C31801A864880335C50C01A864880335D2B801A84D180335D2B801A854E80335CED001A854E80335C318');
-- Offsets = {textByteLength, lonE6, latE6} per label; Data = the texts in cp1251.
INSERT INTO Features VALUES (2, 2, 0, X'0000000301A84D180335CAE80000000301A859980335CC14', X'E22E31E22E32');

-- Attributes shown by AttributesActivity for a tap on layer 1 when Layers.Database = 0:
-- SELECT * FROM Layer_Attributes_1 WHERE [__fmpId__] = <objectId>
CREATE TABLE Layer_Attributes_1 (__fmpId__ int, KV int, PL real, POR int);
INSERT INTO Layer_Attributes_1 VALUES (1, 12, 10.2, 1);
INSERT INTO Layer_Attributes_1 VALUES (2, 13, 11.6, 2);

INSERT INTO Fields VALUES ('KV',  'Квартал',     NULL, 0, 'Номер квартала');
INSERT INTO Fields VALUES ('PL',  'Площадь',     'га', 0, 'Площадь выдела');
INSERT INTO Fields VALUES ('POR', 'Порода',      NULL, 1, 'Преобладающая порода');
INSERT INTO Fields VALUES ('GIR', 'Лесничество', NULL, 2, NULL);
INSERT INTO Fields VALUES ('#10', 'Состав',      NULL, 0, NULL);
INSERT INTO Lookup VALUES (1, 1, 'С', 'Сосна');
INSERT INTO Lookup VALUES (1, 2, 'Е', 'Ель');
INSERT INTO Lookup VALUES (2, 1, 'Ц', 'Центральное');

INSERT INTO Themes VALUES (1, 'преобладающая порода');
INSERT INTO ThemeBreaks VALUES (1, '[POR] = 1', 'Сосна', NULL, 16763904 /*0xFFCC00*/, 1);
INSERT INTO ThemeBreaks VALUES (1, '[POR] = 2', 'Ель',   NULL, 13382400 /*0xCC3300*/, 1);
INSERT INTO ThemeColors VALUES (1, X'0000000100FFCC000000000200CC3300'); -- {1: 0xFFCC00, 2: 0xCC3300}

-- Full access only (a Units table makes Limited access refuse the file). Units.Id = shape objectId.
CREATE TABLE Units (Id integer PRIMARY KEY, KV int, BON int, MTIP int, VMR int, MK int, OZU int, ZK int, POR int, PL real, _10MR int);
CREATE TABLE Elements (UnitId int, _10ARD int, _10KF int, _10MR int, _10AMZ int, _10H int, _10D int, _10PSP int, _10SKAL int, _10TUR1H int);
CREATE TABLE Blocks (Gir int, Kv int, xMin int, xMax int, yMin int, yMax int);
INSERT INTO Units VALUES (1, 12, 2, 1, 100100, 1, 0, 1, 1, 10.2, 100100);
INSERT INTO Units VALUES (2, 13, 1, 2, 100200, 1, 0, 1, 2, 11.6, 100200);
INSERT INTO Elements VALUES (1, 1, 10, 100100, 60, 22, 24, 2, 7, 250);
INSERT INTO Elements VALUES (2, 1, 7, 100200, 55, 20, 22, 2, 8, 190);
INSERT INTO Elements VALUES (2, 1, 3, 302600, 55, 21, 20, 2, 8, 80);
INSERT INTO Blocks VALUES (1, 12, 27805000, 27809000, 53855000, 53859000); -- extents of shape 1
INSERT INTO Blocks VALUES (1, 13, 27807000, 27813000, 53855000, 53859000); -- extents of shape 2
INSERT INTO Fields VALUES ('BON', 'Бонитет', NULL, 3, 'Класс бонитета');
INSERT INTO Fields VALUES ('MTIP', 'Тип леса', NULL, 4, NULL);
INSERT INTO Fields VALUES ('VMR', 'Преобладающая порода', NULL, 5, NULL);
INSERT INTO Fields VALUES ('MK', 'Категория защитности', NULL, 6, NULL);
INSERT INTO Fields VALUES ('OZU', 'Особо защитный участок', NULL, 0, NULL);
INSERT INTO Fields VALUES ('ZK', 'Категория земель', NULL, 7, NULL);
INSERT INTO Fields VALUES ('_10MR', 'Порода', NULL, 5, NULL);
INSERT INTO Fields VALUES ('_10ARD', 'Ярус', NULL, 0, NULL);
INSERT INTO Fields VALUES ('_10KF', 'Коэффициент состава', NULL, 0, NULL);
INSERT INTO Fields VALUES ('_10AMZ', 'Возраст, лет', NULL, 0, NULL);
INSERT INTO Fields VALUES ('_10H', 'Высота, м', NULL, 0, NULL);
INSERT INTO Fields VALUES ('_10D', 'Диаметр, см', NULL, 0, NULL);
INSERT INTO Fields VALUES ('_10PSP', 'Класс товарности', NULL, 0, NULL);
INSERT INTO Fields VALUES ('_10SKAL', 'Полнота', NULL, 0, 'Полнота, десятые');
INSERT INTO Fields VALUES ('_10TUR1H', 'Запас, м3/га', NULL, 0, NULL);
INSERT INTO Lookup VALUES (3, 1, 'I', 'I');
INSERT INTO Lookup VALUES (3, 2, 'II', 'II');
INSERT INTO Lookup VALUES (4, 1, 'С.мш', 'Сосняк мшистый');
INSERT INTO Lookup VALUES (4, 2, 'Е.кис', 'Ельник кисличный');
INSERT INTO Lookup VALUES (5, 100100, 'С', 'Сосна');
INSERT INTO Lookup VALUES (5, 100200, 'Е', 'Ель');
INSERT INTO Lookup VALUES (5, 302600, 'Б', 'Береза');
INSERT INTO Lookup VALUES (6, 1, 'Экспл.', 'Эксплуатационные леса');
INSERT INTO Lookup VALUES (7, 1, 'Пок.', 'Покрытые лесом земли');

INSERT INTO Folders VALUES (1, 'Обход', -1, 1700000000000, 1);
INSERT INTO Points VALUES (1, 'Граница кв. 13', 53857300, 27810200, 5.0, 1700000000000, 0, 1, '', 1);
INSERT INTO Tracks VALUES (1, 'Обход кв. 12', 1, -65536 /*0xFFFF0000*/, -1, -1);
INSERT INTO TrackPoints VALUES (1, 1, 53855300, 27805300, 5.0, 1700000000000, 1, 0);
INSERT INTO TrackPoints VALUES (2, 1, 53857000, 27807000, 5.0, 1700000060000, 1, 0);
INSERT INTO TrackPoints VALUES (3, 1, 53857800, 27808500, 5.0, 1700000120000, 1, 0);
INSERT INTO Trackers VALUES (1, 'Трекер', '+375290000001');
