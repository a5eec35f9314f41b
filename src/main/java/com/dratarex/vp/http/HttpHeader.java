/*
 * Holds one header as a name and value and searches header text for the value of a named header.
 * The text constructor splits at the first colon and trims both parts, leaving both empty when
 * there is no colon, which isValid then rejects. The findHeaderValue overloads turn bytes or a
 * string into a LineNumberReader and read one line at a time up to the first empty line, comparing
 * names without regard to case. findIntHeaderValue parses the value found as an int.
 */
package com.dratarex.vp.http;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;

import com.dratarex.vp.core.debug.ExceptionLogger;

public class HttpHeader
{
    /**
     * Caps the reader's buffer size in findHeaderValue(String, String); longer lines are still
     * read whole.
     */
    private static int   MAX_LINE_LENGTH = 1024;

    private  String        name;
    private  String        value;

    public HttpHeader(String text)
    {

        setName("");
        setValue("");

        if (text != null)
        {
            // Only the first colon splits, so "X: a:b" gives name "X" and value "a:b".
            int pos = text.indexOf(':');

            if (pos >= 0)
            {
                String name = text.substring(0, pos);
                String value = text.substring(pos + 1);

                setName(name.trim());
                setValue(value.trim());
            }
        }
    }

    public HttpHeader(String name, String value)
    {
        setName(name);
        setValue(value);
    }

    public final static String findHeaderValue(LineNumberReader lnr, String name)
    {
        // Stays empty when the header is absent, appears only after the blank line, or reading
        // fails.
        String result = "";
        String search_for = name.toUpperCase();

        try
        {
            String line = lnr.readLine();
            while (line != null)
            {
                // An empty line ends the header block, so lines after it are never matched.
                if (line.length() <= 0)
                {
                    break;
                }

                HttpHeader h = new HttpHeader(line);
                if (h.isValid())
                {
                    String h_name = h.getName().toUpperCase();

                    if (h_name.equals(search_for))
                    {
                        result = h.getValue();

                        break;
                    }
                }

                line = lnr.readLine();
            }
        }
        catch (IOException e)
        {
            ExceptionLogger.log(e);
        }

        return result;
    }

    public final static String findHeaderValue(String text, String name)
    {
        StringReader sr = new StringReader(text);

        // The buffer size is the text length clamped to 1..MAX_LINE_LENGTH; the lower bound keeps
        // empty text from giving a size of 0, which the reader constructor rejects.
        LineNumberReader lnr = new LineNumberReader(sr, Math.max(1, Math.min(text.length(), MAX_LINE_LENGTH)));

        return findHeaderValue(lnr, name);
    }

    public final static String findHeaderValue(byte[] buffer, String name)
    {
        // new String(buffer) decodes the bytes with the platform default charset.
        return findHeaderValue(new String(buffer), name);
    }
    
    public final static int findIntHeaderValue(byte[] buffer,String name)
    {
        // Any failure, including a missing header whose value is the empty string or text like
        // "abc", gives 0.
        int result = 0;
        
        try
        {
            String header_text = findHeaderValue(buffer,name);
            
            // The value was already trimmed by the constructor, so " 42 " after the colon parses
            // as 42.
            result = Integer.parseInt(header_text);
        }
        catch(Exception e)
        {
            
        }
        
        return result;
    }

    public  String getName()
    {
        return name;
    }

    public  void setName(String name)
    {
        this.name = name;
    }

    public  String getValue()
    {
        return value;
    }

    public  void setValue(String value)
    {
        this.value = value;
    }

    public  boolean isValid()
    {
        // A line without a colon leaves the name empty, so it counts as invalid.
        return (name != null) && (name.length() > 0);
    }
}
