/*
 * Parses an XML document with Android's pull parser and gathers the text of child elements into
 * records grouped under chosen container tag names. Both constructors store the input as a stream
 * and build the parser at once through readXML. If setInput fails, the parser is null and
 * parser(...) returns null. A single pass over the events does the work: START_DOCUMENT creates
 * the result map, and a listed start tag opens a record. Each other start tag inside an open
 * record stores its text, and the listed end tag appends the record to that name's list.
 */
package com.alrovio.mobile.android.util.xmlparser;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class  XmlPullFeedParser {


    /**
     * Null when the String constructor's encoding step threw, for example on a null string.
     */
    private InputStream data = null;

    /**
     * Null after a failed setInput. The parser is consumed by one full parser(...) call, so a
     * later call starts at END_DOCUMENT and returns null.
     */
    private XmlPullParser parser = null;

    public XmlPullFeedParser(InputStream xmlStream) {
        this.data = xmlStream;
        this.readXML();
    }

    public XmlPullFeedParser(String xmlString) {
        this.data = string2inputstream(xmlString);
        this.readXML();
    }

    /**
     * Any exception, including a null str, is swallowed and null is returned.
     */
    private static InputStream string2inputstream(String str) {
        InputStream in = null;

        try {
            in = new ByteArrayInputStream(str.getBytes("UTF-8"));
        } catch (Exception e) {
            //DO NOTHING
        }

        return in;
    }

    private void readXML() {
        this.parser = android.util.Xml.newPullParser();
        try {
            // A null encoding leaves the pull parser to detect the encoding itself.
            this.parser.setInput(this.data, null);
        } catch (Exception e) {
            Log.v("XmlPullFeedParser:readXML", e.getMessage());
            this.parser = null;
        }
    }

    // Collects the child tags of each node named in nodename into a map, keyed by that node's tag name;
    // returns null when parsing fails.
    public HashMap<String, Object> parser(List<String> nodename) {
        // The open record; it is only non-null between a listed start tag and the next listed end
        // tag.
        HashMap<String, String> map = null;
        HashMap<String, Object> node = null;
        if (this.parser != null) {
            try {
                String tag;
                int event;
                event = this.parser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    // False marks the tag that opened the record, so the opening tag's own text is
                    // not stored as a field.
                    boolean check = true;
                    switch (event) {
                        case XmlPullParser.START_TAG:
                            tag = this.parser.getName();
                            Log.v("XmlPullParser.START_TAG:", tag);
                            for(int i = 0;i<nodename.size(); i++) {
                                if (tag.equalsIgnoreCase(nodename.get(i))) {
                                    Log.v("Create HashMAp", tag);
                                    // Records do not nest: a listed tag opening inside an open
                                    // record replaces that map.
                                    map = new HashMap<String, String>();
                                    check = false;
                                    break;
                                }
                            }
                            if (map != null && check) {
                                // nextText moves the parser to the child's END_TAG, so that end
                                // event never reaches the switch. A child with its own elements
                                // makes nextText throw, which voids the whole result. A repeated
                                // child name overwrites the earlier value.
                                map.put(tag, this.parser.nextText());
                                Log.v("Data", String.valueOf(map));
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            tag = this.parser.getName();
                            Log.v("XmlPullParser.END_TAG:", tag);
                            for(int i = 0;i<nodename.size(); i++) {
                                if(tag.equalsIgnoreCase(nodename.get(i))) {
                                    // Each record end appends to the list stored under its name,
                                    // so records with the same name are all kept. Example:
                                    // <item><title>A</title></item> with [item] gives
                                    // {item=[{title=A}]}.
                                    @SuppressWarnings("unchecked")
                                    List<Object> records = (List<Object>) node.get(tag);
                                    if (records == null) {
                                        records = new ArrayList<>();
                                    }
                                    records.add(map);
                                    node.put(tag,records);
                                    Log.v("Result", String.valueOf(node));
                                    // Clearing the record stops tags that sit between records from
                                    // being stored.
                                    map = null;
                                    break;
                                }
                            }
                            break;
                        case XmlPullParser.START_DOCUMENT:
                            node = new HashMap<String, Object>();
                            break;
                    }
                    // TEXT and other events fall through the switch and are skipped.
                    event = this.parser.next();
                }
            } catch (Exception e) {
                Log.v("XmlPullFeedParser:parser", e.getMessage());
                // Any failure discards partial results and the caller gets null.
                node = null;
            }
        }
        Log.v("Result", String.valueOf(node));
        return node;
    }
}
