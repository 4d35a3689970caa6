package com.selreno.sdk.tools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

/**
 * A basic INI parsing class that provides a simple API for reading and writing
 * values from and to INI files.
 *
 * Usage:
 * <p>
 * IniParser parser = IniParser.readFromInputStream(stream);
 * String mvValue = parser.getValue("Section1", "mvKey");
 * parser.writeToOutputStream(stream);
 * <p>
 * Notes: It only supports sections and properties in the "[SectionName]" and "Key=Value" format, respectively.
 * Lines beginning with '#' or ';' are treated as comments.
 * <p>
 * This parser provides a simple API for what it calls "sections".
 * Each section is separated by a header key. For example:
 * <p>
 * [airSec]
 * mvKey0 = mvVal1
 * mvKey1 = mvVal1
 * <p>
 * [SecAir_Seg]
 * mvKey0 = mvVal0
 * mvKey1 = mvVal1
 */
class IniParser {

    protected HashMap<String, Properties> sections;
    private transient String section;
    private transient Properties properties;

    private IniParser(InputStream stream) throws IOException {
        sections = new HashMap<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        read(reader);
        reader.close();
    }

    /**
     * Parses the given stream as an INI file.
     */
    public static IniParser readFromInputStream(InputStream stream) throws IOException {
        return new IniParser(stream);
    }

    /**
     * Writes this INI file to the given stream.
     */
    public void writeToOutputStream(OutputStream stream) throws IOException {
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream));
        for (String secName : sections.keySet()) {
            Properties props = sections.get(secName);
            Iterator<Object> keys = props.keySet().iterator();
            writer.write("[" + secName + "]");
            writer.newLine();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                String value = (String) props.get(key);
                writer.write(key + "=" + value);
                writer.newLine();
            }
        }
        writer.flush();
        writer.close();
    }

    protected void read(BufferedReader reader) throws IOException {
        String line = reader.readLine();
        while (line != null) {
            parseLine(line);
            line = reader.readLine();
        }
    }

    protected void parseLine(String line) {
        line = line.trim();
        if (line.matches("#.*")) {
            // comment line
        } else if (line.matches(";.*")) {
            // comment line

        } else if (line.matches("\\[.*\\]")) {
            // section header
            section = line.replaceFirst("\\[(.*)\\]", "$1");
            properties = new Properties();
            sections.put(section, properties);
        } else if (line.matches(".*=.*")) {
            // property in the format "key=value"
            if (properties != null) {
                int i = line.indexOf('=');
                String name = line.substring(0, i).trim();
                String value = line.substring(i + 1).trim();
                properties.setProperty(name, value);
            }
        }
    }

    /**
     * Gets a string
     */
    public String getValue(String section, String key) {
        Properties props = sections.get(section);
        return (props == null) ? null : props.getProperty(key);
    }

    /**
     * Sets a string value
     * Returns the key's old value, if it already existed
     */
    public String setValue(String section, String key, String value) {
        Properties props = sections.get(section);
        if (props == null) {
            return null;
        }
        String oldVal = getValue(section, key);
        props.setProperty(key, value);
        return oldVal;
    }
}
