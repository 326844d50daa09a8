package com.belvivo.io;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class TextFileReader {
    //The file's UTF-8 text, "" when it can't be read
    public static String Read(String path){
        // Any failure, such as a missing file, gives "", just like an empty file. Malformed UTF-8
        // is replaced rather than failing.
        try {
            return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
