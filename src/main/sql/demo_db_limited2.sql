-- "Учебное_хозяйство_А_2019": near Negoreloe (Dzerzhinsk district).
-- Map data (appended to schema.sql by the build). Coordinates: lonE6/latE6; blobs big-endian int32 (data.md 1.3).
-- Shape 1: (27.060000,53.615000) (27.063000,53.615000) (27.063000,53.617250) (27.061500,53.618000) (27.060000,53.617250) (27.060000,53.615000)
-- Shape 2: (27.063000,53.615000) (27.066000,53.615375) (27.066000,53.618000) (27.061500,53.618000) (27.063000,53.617250) (27.063000,53.615000)
-- Label 1: "Уч.1" at (27.061500,53.616500), cp1251
-- Label 2: "Уч.2" at (27.063900,53.616725), cp1251
-- Buckets: the extents of these features, lon 27.060000..27.066000, lat 53.615000..53.618000 (bucket 0 and the whole map, Id -1).
INSERT INTO Buckets VALUES (-1, 27060000, 27066000, 53615000, 53618000, -1);
INSERT INTO Buckets VALUES ( 0, 27060000, 27066000, 53615000, 53618000, -1);

INSERT INTO Layers VALUES (1, 'Участки', 0, 1, 10, 0, 1, 0, 0, 10079283 /*0x99CC33*/, 1, 0, -1, NULL,NULL,NULL,NULL,NULL, 0);
INSERT INTO Layers VALUES (2, 'Подписи', 4, 1, 12, 0, 1, 0, 0, 0, 1, 0, -1, NULL,NULL,NULL,NULL,NULL, 0);

-- Offsets = {objectId, byteLength, flags(colour)} per shape; Data = the vertex records back to back.
INSERT INTO Features VALUES (1, 1, 0, X'00000001000000300099CC3300000002000000300099CC33',
  X'019CE72003321998019CF2D803321998019CF2D803322262019CECFC03322550019CE72003322262019CE72003321998019CF2D803321998019CFE9003321B0F019CFE9003322550019CECFC03322550019CF2D803322262019CF2D803321998');
-- Offsets = {textByteLength, lonE6, latE6} per label; Data = the texts in cp1251.
INSERT INTO Features VALUES (2, 2, 0, X'00000004019CECFC03321F7400000004019CF65C03322055', X'D3F72E31D3F72E32');

-- Attributes shown by AttributesActivity for a tap on layer 1 when Layers.Database = 0:
-- SELECT * FROM Layer_Attributes_1 WHERE [__fmpId__] = <objectId>
CREATE TABLE Layer_Attributes_1 (__fmpId__ int, KV int, PL real, POR int);
INSERT INTO Layer_Attributes_1 VALUES (1, 7, 5.8, 2);
INSERT INTO Layer_Attributes_1 VALUES (2, 7, 6.6, 1);

INSERT INTO Fields VALUES ('KV',  'Квартал',     NULL, 0, 'Номер квартала');
INSERT INTO Fields VALUES ('PL',  'Площадь',     'га', 0, 'Площадь выдела');
INSERT INTO Fields VALUES ('POR', 'Порода',      NULL, 1, 'Преобладающая порода');
INSERT INTO Fields VALUES ('GIR', 'Лесничество', NULL, 2, NULL);
INSERT INTO Fields VALUES ('#10', 'Состав',      NULL, 0, NULL);
INSERT INTO Lookup VALUES (1, 1, 'С', 'Сосна');
INSERT INTO Lookup VALUES (1, 2, 'Е', 'Ель');
INSERT INTO Lookup VALUES (2, 1, 'У', 'Учебное');

INSERT INTO Themes VALUES (1, 'преобладающая порода');
-- Count = 0: a non-zero count makes ThemesActivity query Units, which only Full-access maps have.
INSERT INTO ThemeBreaks VALUES (1, '[POR] = 1', 'Сосна', NULL, 16763904 /*0xFFCC00*/, 0);
INSERT INTO ThemeBreaks VALUES (1, '[POR] = 2', 'Ель',   NULL, 13382400 /*0xCC3300*/, 0);
INSERT INTO ThemeColors VALUES (1, X'0000000100CC33000000000200FFCC00'); -- {1: 0xCC3300, 2: 0xFFCC00}

INSERT INTO Folders VALUES (1, 'Практика 2019', -1, 1560000000000, 1);
INSERT INTO Points VALUES (1, 'Пробная площадь', 53616725, 27063900, 5.0, 1560000000000, 0, 1, '', 1);
INSERT INTO Tracks VALUES (1, 'Маршрут 1', 1, -65536 /*0xFFFF0000*/, -1, -1);
INSERT INTO TrackPoints VALUES (1, 1, 53615300, 27060300, 5.0, 1560000000000, 1, 0);
INSERT INTO TrackPoints VALUES (2, 1, 53616500, 27061500, 5.0, 1560000060000, 1, 0);
INSERT INTO TrackPoints VALUES (3, 1, 53617300, 27063000, 5.0, 1560000120000, 1, 0);
INSERT INTO Trackers VALUES (1, 'Трекер', '+375290000002');
