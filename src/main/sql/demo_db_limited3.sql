-- "Ягодники_Северное лесничество": north of Polotsk.
-- Map data (appended to schema.sql by the build). Coordinates: lonE6/latE6; blobs big-endian int32 (data.md 1.3).
-- Shape 1: (28.640000,55.530000) (28.645000,55.530000) (28.645000,55.533750) (28.642500,55.535000) (28.640000,55.533750) (28.640000,55.530000)
-- Shape 2: (28.645000,55.530000) (28.650000,55.530625) (28.650000,55.535000) (28.642500,55.535000) (28.645000,55.533750) (28.645000,55.530000)
-- Label 1: "Черника" at (28.642500,55.532500), cp1251
-- Label 2: "Брусника" at (28.646500,55.532875), cp1251
-- Buckets: the extents of these features, lon 28.640000..28.650000, lat 55.530000..55.535000 (bucket 0 and the whole map, Id -1).
INSERT INTO Buckets VALUES (-1, 28640000, 28650000, 55530000, 55535000, -1);
INSERT INTO Buckets VALUES ( 0, 28640000, 28650000, 55530000, 55535000, -1);

INSERT INTO Layers VALUES (1, 'Ягодники', 0, 1, 10, 0, 1, 0, 0, 6724044 /*0x6699CC*/, 1, 0, -1, NULL,NULL,NULL,NULL,NULL, 0);
INSERT INTO Layers VALUES (2, 'Названия', 4, 1, 12, 0, 1, 0, 0, 0, 1, 0, -1, NULL,NULL,NULL,NULL,NULL, 0);

-- Offsets = {objectId, byteLength, flags(colour)} per shape; Data = the vertex records back to back.
INSERT INTO Features VALUES (1, 1, 0, X'0000000100000030006699CC0000000200000030006699CC',
  X'01B50300034F521001B51688034F521001B51688034F60B601B50CC4034F659801B50300034F60B601B50300034F521001B51688034F521001B52A10034F548101B52A10034F659801B50CC4034F659801B51688034F60B601B51688034F5210');
-- Offsets = {textByteLength, lonE6, latE6} per label; Data = the texts in cp1251.
INSERT INTO Features VALUES (2, 2, 0, X'0000000701B50CC4034F5BD40000000801B51C64034F5D4B', X'D7E5F0EDE8EAE0C1F0F3F1EDE8EAE0');

-- Attributes shown by AttributesActivity for a tap on layer 1 when Layers.Database = 0:
-- SELECT * FROM Layer_Attributes_1 WHERE [__fmpId__] = <objectId>
CREATE TABLE Layer_Attributes_1 (__fmpId__ int, KV int, PL real, POR int);
INSERT INTO Layer_Attributes_1 VALUES (1, 31, 15.2, 1);
INSERT INTO Layer_Attributes_1 VALUES (2, 32, 17.4, 2);

INSERT INTO Fields VALUES ('KV',  'Квартал',     NULL, 0, 'Номер квартала');
INSERT INTO Fields VALUES ('PL',  'Площадь',     'га', 0, 'Площадь выдела');
INSERT INTO Fields VALUES ('POR', 'Порода',      NULL, 1, 'Преобладающая порода');
INSERT INTO Fields VALUES ('GIR', 'Лесничество', NULL, 2, NULL);
INSERT INTO Fields VALUES ('#10', 'Состав',      NULL, 0, NULL);
INSERT INTO Lookup VALUES (1, 1, 'С', 'Сосна');
INSERT INTO Lookup VALUES (1, 2, 'Е', 'Ель');
INSERT INTO Lookup VALUES (2, 1, 'С', 'Северное');

INSERT INTO Themes VALUES (1, 'преобладающая порода');
-- Count = 0: a non-zero count makes ThemesActivity query Units, which only Full-access maps have.
INSERT INTO ThemeBreaks VALUES (1, '[POR] = 1', 'Сосна', NULL, 16763904 /*0xFFCC00*/, 0);
INSERT INTO ThemeBreaks VALUES (1, '[POR] = 2', 'Ель',   NULL, 13382400 /*0xCC3300*/, 0);
INSERT INTO ThemeColors VALUES (1, X'0000000100FFCC000000000200CC3300'); -- {1: 0xFFCC00, 2: 0xCC3300}

INSERT INTO Folders VALUES (1, 'Сбор ягод', -1, 1690000000000, 1);
INSERT INTO Points VALUES (1, 'Стоянка', 55532875, 28646500, 5.0, 1690000000000, 0, 1, '', 1);
INSERT INTO Tracks VALUES (1, 'Маршрут сбора', 1, -65536 /*0xFFFF0000*/, -1, -1);
INSERT INTO TrackPoints VALUES (1, 1, 55530300, 28640300, 5.0, 1690000000000, 1, 0);
INSERT INTO TrackPoints VALUES (2, 1, 55532500, 28642500, 5.0, 1690000060000, 1, 0);
INSERT INTO TrackPoints VALUES (3, 1, 55533300, 28644000, 5.0, 1690000120000, 1, 0);
INSERT INTO Trackers VALUES (1, 'Трекер', '+375290000003');
