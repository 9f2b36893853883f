[playlist]
NumberOfEntries=1
File1=http://radio.example/stream/hope-live
Title1=Hope Radio
