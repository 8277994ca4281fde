-- The song catalogue. Rebuild res/raw/grandpiano.db from it with:
--   rm -f src/main/res/raw/grandpiano.db && sqlite3 src/main/res/raw/grandpiano.db < data/grandpiano.sql
-- takt: RAZMER4-BPM-signature (time units per quarter note, tempo, metre), one per part joined by x.
-- A part: steps joined by '-'; a step is time|notes!lengths, notes ending Y1 (right hand) or Y2 (left hand),
-- lengths 1 whole, 2 half, 4 quarter, 8 eighth, 16 sixteenth. All tunes are public domain.
PRAGMA user_version = 2025110400;
CREATE TABLE songs (id INTEGER, name TEXT, artist TEXT, name_rus TEXT, artist_rus TEXT, level TEXT, genre TEXT, takt TEXT,
    part1 TEXT, part2 TEXT, part3 TEXT, part4 TEXT, part5 TEXT, part6 TEXT, part7 TEXT, part8 TEXT, part9 TEXT, part10 TEXT, part11 TEXT, part12 TEXT);

INSERT INTO songs (id, name, artist, name_rus, artist_rus, level, genre, takt, part1, part2) VALUES (0,
 'Ode to Joy', 'Beethoven', 'Ода к радости', 'Бетховен', '1', '1', '4-100-4/4',
 '0|e4Y1+c3Y2!4+2-4|e4Y1!4-8|f4Y1+e3Y2!4+2-12|g4Y1!4-16|g4Y1+g2Y2!4+2-20|f4Y1!4-24|e4Y1+b2Y2!4+2-28|d4Y1!4-32|c4Y1+c3Y2!4+2-36|c4Y1!4-40|d4Y1+e3Y2!4+2-44|e4Y1!4-48|e4Y1+g2Y2!4+2-54|d4Y1!8-56|d4Y1+g2Y2!2+2',
 '0|e4Y1+c3Y2!4+2-4|e4Y1!4-8|f4Y1+e3Y2!4+2-12|g4Y1!4-16|g4Y1+g2Y2!4+2-20|f4Y1!4-24|e4Y1+b2Y2!4+2-28|d4Y1!4-32|c4Y1+c3Y2!4+2-36|c4Y1!4-40|d4Y1+e3Y2!4+2-44|e4Y1!4-48|d4Y1+g2Y2!4+2-54|c4Y1!8-56|c4Y1+c3Y2!2+2');

INSERT INTO songs (id, name, artist, name_rus, artist_rus, level, genre, takt, part1) VALUES (1,
 'Twinkle, Twinkle, Little Star', 'Traditional', 'Мерцай, мерцай, звёздочка', 'Традиционная', '1', '2', '4-100-4/4',
 '0|c4Y1!4-4|c4Y1!4-8|g4Y1!4-12|g4Y1!4-16|a4Y1!4-20|a4Y1!4-24|g4Y1!2-32|f4Y1!4-36|f4Y1!4-40|e4Y1!4-44|e4Y1!4-48|d4Y1!4-52|d4Y1!4-56|c4Y1!2-64|g4Y1!4-68|g4Y1!4-72|f4Y1!4-76|f4Y1!4-80|e4Y1!4-84|e4Y1!4-88|d4Y1!2');

INSERT INTO songs (id, name, artist, name_rus, artist_rus, level, genre, takt, part1) VALUES (2,
 'Lullaby', 'Brahms', 'Колыбельная', 'Брамс', '2', '1', '4-80-3/4',
 '0|e4Y1+c3Y2!8+2-2|e4Y1!8-4|g4Y1!2-12|e4Y1+c3Y2!8+2-14|e4Y1!8-16|g4Y1!2-24|e4Y1+c3Y2!8+2-26|g4Y1!8-28|c5Y1!4-32|b4Y1!4-36|a4Y1+f2Y2!4+2-40|a4Y1!4-44|g4Y1!4-48|d4Y1+g2Y2!8+2-50|e4Y1!8-52|f4Y1!2-60|d4Y1+g2Y2!8+2-62|e4Y1!8-64|f4Y1!2-72|d4Y1+g2Y2!8+2-74|f4Y1!8-76|b4Y1!8-78|a4Y1!8-80|g4Y1!4-84|c5Y1+c3Y2!2+2');

INSERT INTO songs (id, name, artist, name_rus, artist_rus, level, genre, takt, part1) VALUES (3,
 'Minuet in G', 'Petzold', 'Менуэт соль мажор', 'Пецольд', '3', '1', '4-110-3/4',
 '0|d5Y1+g3Y2!4+2-4|g4Y1!8-6|a4Y1!8-8|b4Y1+a3Y2!8+4-10|c5Y1!8-12|d5Y1+b3Y2!4+2-16|g4Y1!4-20|g4Y1!4-24|e5Y1+c4Y2!4+2-28|c5Y1!8-30|d5Y1!8-32|e5Y1!8-34|f#5Y1!8-36|g5Y1+b3Y2!4+2-40|g4Y1!4-44|g4Y1!4-48|c5Y1+a3Y2!4+2-52|d5Y1!8-54|c5Y1!8-56|b4Y1!8-58|a4Y1!8-60|b4Y1+g3Y2!4+2-64|c5Y1!8-66|b4Y1!8-68|a4Y1!8-70|g4Y1!8-72|a4Y1+d3Y2!4+2-76|b4Y1!8-78|a4Y1!8-80|g4Y1!8-82|f#4Y1!8-84|g4Y1+g2Y2!2+2');

INSERT INTO songs (id, name, artist, name_rus, artist_rus, level, genre, takt, part1) VALUES (4,
 'Jingle Bells', 'Pierpont', 'Бубенцы', 'Пьерпонт', '2', '3', '4-120-4/4',
 '0|e4Y1+c3Y2+g3Y2!4+2+2-4|e4Y1!4-8|e4Y1+g2Y2+d3Y2!2+2+2-16|e4Y1+c3Y2+g3Y2!4+2+2-20|e4Y1!4-24|e4Y1+g2Y2+d3Y2!2+2+2-32|e4Y1+c3Y2+g3Y2!4+2+2-36|g4Y1!4-40|c4Y1+c3Y2+e3Y2!4+2+2-44|d4Y1!4-48|e4Y1+c3Y2+g3Y2!1+1+1-64|f4Y1+f2Y2+c3Y2!4+2+2-68|f4Y1!4-72|f4Y1+f2Y2+a2Y2!4+2+2-76|f4Y1!4-80|f4Y1+c3Y2+e3Y2!4+2+2-84|e4Y1!4-88|e4Y1+c3Y2+e3Y2!4+2+2-92|e4Y1!4-96|e4Y1+g2Y2+d3Y2!4+2+2-100|d4Y1!4-104|d4Y1+g2Y2+b2Y2!4+2+2-108|e4Y1!4-112|d4Y1+g2Y2+d3Y2!2+2+2-120|g4Y1!2');

INSERT INTO songs (id, name, artist, name_rus, artist_rus, level, genre, takt, part1) VALUES (5,
 'The Birch Tree', 'Russian folk', 'Во поле берёза стояла', 'Русская народная', '1', '4', '4-90-2/4',
 '0|a4Y1+d3Y2!8+4-2|a4Y1!8-4|a4Y1+a2Y2!8+4-6|a4Y1!8-8|g4Y1+d3Y2!8+4-10|f4Y1!8-12|e4Y1+a2Y2!8+4-14|e4Y1!8-16|d4Y1+d3Y2!4+4-20|d4Y1+a2Y2!4+4-24|a4Y1+d3Y2!8+4-26|a4Y1!8-28|a4Y1+a2Y2!8+4-30|a4Y1!8-32|g4Y1+d3Y2!8+4-34|f4Y1!8-36|e4Y1+a2Y2!8+4-38|e4Y1!8-40|d4Y1+d3Y2!2+2');

INSERT INTO songs (id, name, artist, name_rus, artist_rus, level, genre, takt, part1) VALUES (6,
 'Mary Had a Little Lamb', 'Mason', 'У Мэри был ягнёнок', 'Мейсон', '1', '2', '4-100-4/4',
 '0|e4Y1!4-4|d4Y1!4-8|c4Y1!4-12|d4Y1!4-16|e4Y1!4-20|e4Y1!4-24|e4Y1!2-32|d4Y1!4-36|d4Y1!4-40|d4Y1!2-48|e4Y1!4-52|g4Y1!4-56|g4Y1!2-64|e4Y1!4-68|d4Y1!4-72|c4Y1!4-76|d4Y1!4-80|e4Y1!4-84|e4Y1!4-88|e4Y1!4-92|e4Y1!4-96|d4Y1!4-100|d4Y1!4-104|e4Y1!4-108|d4Y1!4-112|c4Y1!1');
