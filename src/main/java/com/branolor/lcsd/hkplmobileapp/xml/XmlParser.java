package com.branolor.lcsd.hkplmobileapp.xml;

import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base for the response parsers. parse sets up the pull parser, and each subclass reads from the
 * root element on.
 */
public abstract class XmlParser
{
    protected static final String ns = null;

    public XmlResponse parse(String inputStr)
            throws XmlPullParserException, IOException
    {
        // The string is encoded as UTF-8 bytes. Passing a null encoding to setInput lets the
        // parser detect the encoding from the input itself.
        InputStream in = new ByteArrayInputStream(inputStr.getBytes("UTF-8"));
        try
        {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            // Moves to the root START_TAG, skipping leading whitespace, which is where
            // readResponse's require expects to start.
            parser.nextTag();
            return readResponse(parser);
        }
        finally
        {
            // The stream is closed even when parsing throws.
            in.close();
        }
    }

    abstract XmlResponse readResponse(XmlPullParser parser) throws XmlPullParserException, IOException;

    // Extracts the text value of the current tag, with HTML removed.
    String readText(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        // An empty element gives "" and leaves the parser on its END_TAG. After text, nextTag
        // leaves it there as well, so callers end in the same place either way.
        String result = "";
        if (parser.next() == XmlPullParser.TEXT)
        {
            result = parser.getText();
            parser.nextTag();
        }
        // Html.fromHtml strips tags and decodes entities, so "&amp;" becomes "&".
        String str = Html.fromHtml(result).toString();
        return str;
    }

    // Extracts the text value of the current tag, does not remove HTML code
    String readTextRAW(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT)
        {
            result = parser.getText();
            parser.nextTag();
        }
        String str = result;
        // Each "\r" becomes "\r\n": "a\rb" gives "a\r\nb".
        str = str.replace("\r", "\r\n");
        return str;
    }


    // Turns line breaks into <br /> before removing HTML code, so new lines are kept
    String readTextIncludingNewLine(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT)
        {
            result = parser.getText();
            if ( result.contains(System.getProperty("line.separator")))
            {
                // split drops trailing empty parts, so with a "\n" separator "a\nb\n" becomes
                // "a<br />b".
                result = TextUtils.join("<br />", result.split(System.getProperty("line.separator")));
            }
            parser.nextTag();
        }
        String str = Html.fromHtml(result).toString();

        if ( str.contains(System.getProperty("line.separator")))
        {
            Log.d("parser", "After fromHTML, lineBreak Still exists");
        }

        return str;
    }


    // Turns line breaks into <br />, does not remove HTML code
    String readTextIncludingNewLineNoHtml(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT)
        {
            result = parser.getText();
            if ( result.contains(System.getProperty("line.separator")))
            {
                result = TextUtils.join("<br />", result.split(System.getProperty("line.separator")));
            }
            parser.nextTag();
        }
        return result;
    }


    // Skips tags the parser isn't interested in. Uses depth to handle nested tags. i.e.,
    // if the next tag after a START_TAG isn't a matching END_TAG, it keeps going until it
    // finds the matching END_TAG (as indicated by the value of "depth" being 0).
    void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // This must start on a START_TAG. On return the parser sits on the matching END_TAG.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Returns the input unchanged. A subclass can override it to transform every value passed
     * through it.
     */
    public String decodeString(String msg)
    {
        return msg;
    }
}
