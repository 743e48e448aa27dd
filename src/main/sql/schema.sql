-- Schema shared by every map database in res/raw (see /work/shared/gaps/data.md).
-- The build (pom.xml, generate-sources) makes target/generated-res/raw/<name>.db3 from this file followed
-- by <name>.sql, with sqlite3. empty_db ("Пустая.db3") is this schema alone: no map rows, Buckets empty.
--
-- Licence: the Buckets rows of the maps with data hold the real extents of their features. Without a
-- registration key MapDatabase.openDatabase runs its licence check (isValidSchema) on them, and in Limited
-- mode the app refuses those files with "База данных не соответствуют версии программы." That is the check
-- working. No key or serial is stored here.
--
-- Coordinates: int32 microdegrees (WGS84), X = longitude*1e6, Y = latitude*1e6. Blobs are big-endian.
-- Buckets: read by position 0..4 (MapViewActivity.loadLayers); by name xMin,xMax,yMin,yMax[,Zoom] elsewhere.
-- Id -1 = extents of the whole map (first view), Id -2 = last view (written by MapHelper.saveBucket on exit),
-- Id >= 0 = buckets of features.
CREATE TABLE Buckets (Id integer PRIMARY KEY, xMin int, xMax int, yMin int, yMax int, Zoom int default -1);

-- Layers: read ONLY by position (MapViewActivity.loadLayers); written by name (DatabaseLayer, ThemeStore).
CREATE TABLE Layers (
  Id integer PRIMARY KEY,  -- 0  layer id (Features.LayerId, Layer_Attributes_<Id>)
  Name text,               -- 1  caption in LegendActivity
  Type int,                -- 2  0 polygon, 1 polyline, 4 text; 256 track line / 257 points (only Visible used)
  MinScale int,            -- 3  written (1), never read
  MaxScale int,            -- 4  minimum zoom level at which the layer is drawn / tappable
  PenStyle int,            -- 5  0 solid, 1 dash, 2 dot, 3 dash-dot, 4 dash-dot-dot
  PenWidth int,            -- 6  outline width in dp
  PenColor int,            -- 7  0xRRGGBB outline/label colour (alpha forced to FF)
  BrushStyle int,          -- 8  0 solid, 1 transparent, 2..7 hatch
  BrushColor int,          -- 9  0xRRGGBB fill (0 = no fill)
  Visible int,             -- 10 0/1
  Database int,            -- 11 !=0: polygon tap opens DbViewActivity (needs Units, Full only) instead of AttributesActivity
  ThemeMap int,            -- 12 theme id or -1
  Reserved13 int, Reserved14 int, Reserved15 int, Reserved16 int, Reserved17 int, -- 13..17 never read; names unknown
  UseBlocks int            -- 18 !=0: buckets loaded lazily when visible; 0: all loaded at start
                           --    (with <= 18 columns: lazy iff MaxScale >= 16); name unknown
);

-- Features: one row per (LayerId, BucketId); BucketLoader reads BucketId, LayerId by name. Offsets/Data at
-- positions 3/4; blob layouts (FormapUtils.loadBucketFeatures, as the older LayerLoader):
--   polygon/polyline layer: Offsets = n x {int32 objectId, int32 byteLength, int32 flags(colour)}
--                           Data    = the records back to back, each k x {int32 lonE6, int32 latE6}
--   text layer:             Offsets = n x {int32 textByteLength, int32 lonE6, int32 latE6}
--                           Data    = the label texts concatenated, cp1251
CREATE TABLE Features (Id integer PRIMARY KEY, LayerId int, BucketId int, Offsets blob, Data blob);

-- FieldLookup (read by position). Fields: 0 name (upper-cased key), 1 caption, 2 unused, 3 type code
-- (0 = not coded), 4 description. A name containing '#' whose last two chars are digits names a group.
CREATE TABLE Fields (Name text, Caption text, Units text, TypeCode int, Description text);
-- Lookup: 0 type code, 1 value code, 2 short text (lookupTexts), 3 text (lookupNames, used by lookupText)
CREATE TABLE Lookup (TypeCode int, Code int, ShortText text, Text text);

-- Themes (ThemesActivity by position 0 Id, 1 Name; ThemeStore by name).
CREATE TABLE Themes (Id integer PRIMARY KEY, Name text);
-- Theme steps (FormapUtils.loadThemeItems; layout as the older ThemeAdapter):
-- 0 theme id, 1 SQL WHERE over Units, 2 caption, 3 unknown, 4 fill colour, 5 count (0 = skipped).
CREATE TABLE ThemeBreaks (Id int, Sql text, Name text, Reserved3 int, ColorFill int, Count int);
-- ThemeColors: Colors = n x {int32 unit/shape id, int32 colour 0xRRGGBB}; ThemeStore.save keeps one row.
CREATE TABLE ThemeColors (ThemeId int, Colors blob);

-- App tables (same file). openDatabase creates them if missing, but its TrackPoints CREATE lacks Manual
-- (added by ALTER only on the next open), so they are created here complete.
CREATE TABLE Points (Id integer PRIMARY KEY, Name string, Lat int, Lng int, Accuracy real, Time long, Style int, Visible int, ImagePath string, FolderId int default -1);
CREATE TABLE TrackPoints (PointId integer, TrackId integer, Lat int, Lng int, Accuracy real, Time long, Visible int default 1, Manual int default 0, PRIMARY KEY (PointId, TrackId));
CREATE TABLE Tracks (Id integer PRIMARY KEY, Name string, Visible int, Color int, TrackerId int, FolderId int default -1);
CREATE TABLE Trackers (Id integer PRIMARY KEY, Name string, Phone string);
CREATE TABLE Folders (Id integer PRIMARY KEY, Name string, ParentId integer, CreationDate long, Visible integer);
