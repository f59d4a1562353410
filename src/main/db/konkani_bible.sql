-- Sample database the app copies from assets/db/konkani_bible.db.png; the build makes it with sqlite3.
-- The rows are sample text written for this project, not the real Bible text. Konkani words are
-- spelt as the stand-in font draws them; the marks U+201A and U+201E stand for the two matra forms
-- that Util.Matra12 groups together. ContID % 47 is a book's place in its testament.
PRAGMA user_version = 1;

CREATE TABLE NewContentMaster (_id INTEGER PRIMARY KEY AUTOINCREMENT, ContID INTEGER, BookNameKonkani TEXT,
	shortBookNameKonkani TEXT, BookNameEng TEXT, ContType TEXT, Chapters INTEGER);
CREATE TABLE NewBookDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT, BookID INTEGER, BookNameKonkani TEXT,
	BookNameEng TEXT, ChapterNo INTEGER, VerseNo INTEGER, VerseCmpr TEXT, Verse TEXT, AltVerse TEXT,
	Heading TEXT, Favourite INTEGER DEFAULT 0, VerseID INTEGER, VID INTEGER);
CREATE TABLE key_value (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT);

INSERT INTO NewContentMaster (ContID, BookNameKonkani, shortBookNameKonkani, BookNameEng, ContType, Chapters) VALUES
	(1, 'Utpot', 'Utp', 'Genesis', 'OLD', 2),
	(2, 'Nirgomon', 'Nir', 'Exodus', 'OLD', 2),
	(48, 'Matev', 'Mat', 'Matthew', 'NEW', 2);

INSERT INTO NewBookDetails (BookID, BookNameKonkani, BookNameEng, ChapterNo, VerseNo, VerseCmpr, Verse, AltVerse, Heading, VerseID, VID) VALUES
	(1, 'Utpot', 'Genesis', 0, 0, '0', 'Utpot pustokachi prostavna: sonvsar ani monxa vixim.', '', 'Prostavna', 1000, 1),
	(1, 'Utpot', 'Genesis', 1, 1, '1', 'Suruvatek Devan sorg ani prithvi rochlim.', '', 'Sonvsarachi Rochna', 1001, 2),
	(1, 'Utpot', 'Genesis', 1, 2, '2', 'Prithvi sunni ani ondhar aslem, udkar vaaro vhalta aslo.', '', '', 1002, 3),
	(1, 'Utpot', 'Genesis', 1, 3, '3-4', 'Dev mhonnalo: uzvadd zaum; ani uzvadd zalo. Devan uzvadd borem mhonn pollelem.', '', '', 1003, 4),
	(1, 'Utpot', 'Genesis', 1, 4, '', '', 'Devan uzvadd borem mhonn pollelem ani ondharantlo vegllo kelo.', '', 1004, 5),
	(1, 'Utpot', 'Genesis', 1, 5, '5', 'Uzvaddak dis ani ondharak rat mhollem.', '', '', 1005, 6),
	(1, 'Utpot', 'Genesis', 2, 1, '1', 'Oxem sorg ani prithvi sompurnn zalim.', '', 'Vixev Dis', 1006, 7),
	(1, 'Utpot', 'Genesis', 2, 2, '2', 'Satvea disa Devan vixev ghetlo.', '', '', 1007, 8),
	(1, 'Utpot', 'Genesis', 2, 3, '3', 'Devan satvo dis axirvadit kelo.', '', '', 1008, 9),
	(2, 'Nirgomon', 'Exodus', 0, 0, '0', 'Nirgomon pustokachi prostavna: Egiptantlo bhair sorop.', '', 'Prostavna', 2000, 10),
	(2, 'Nirgomon', 'Exodus', 1, 1, '1', 'Israelachea putanchim nanvam hanv sangtam.', '', 'Egiptant Israel', 2001, 11),
	(2, 'Nirgomon', 'Exodus', 1, 2, '2', 'Tannim bhov sontan zalem ani desh bhorlo.', '', '', 2002, 12),
	(2, 'Nirgomon', 'Exodus', 1, 3, '3', 'Navo raza Egiptacher ailo.', '', '', 2003, 13),
	(2, 'Nirgomon', 'Exodus', 2, 1, '1', 'Levichea gharannea ek jivi„t bhurgo zolmolo.', '', 'Moizesacho Zolm', 2004, 14),
	(2, 'Nirgomon', 'Exodus', 2, 2, '2', 'Avoin tem tin mhoine lipoun dovorlem.', '', '', 2005, 15),
	(2, 'Nirgomon', 'Exodus', 2, 3, '3', 'Uprant tinnem tem nhoichea deger dovorlem.', '', '', 2006, 16),
	(48, 'Matev', 'Matthew', 0, 0, '0', 'Matev xubhvortomanachi prostavna: Jezu Kristachi jivit kotha.', '', 'Prostavna', 4800, 17),
	(48, 'Matev', 'Matthew', 1, 1, '1', 'Jezu Kristachi vonxavoll hi.', '', 'Jezuchi Vonxavoll', 4801, 18),
	(48, 'Matev', 'Matthew', 1, 2, '2', 'Abrahamak Izak, Izakak Jakob jivi‚t zale.', '', '', 4802, 19),
	(48, 'Matev', 'Matthew', 1, 3, '3', 'Jakobak Judas ani tachea bhavank.', '', '', 4803, 20),
	(48, 'Matev', 'Matthew', 2, 1, '1', 'Jezu Betlehemant zolmolo.', '', 'Magi Ailim', 4804, 21),
	(48, 'Matev', 'Matthew', 2, 2, '2', 'Udentechea deshantle gneani Jeruzalemak aile.', '', '', 4805, 22);

INSERT INTO key_value (key, value) VALUES
	('selected_book', 'Utpot'),
	('selected_chapter', '1'),
	('font_size', '18');
