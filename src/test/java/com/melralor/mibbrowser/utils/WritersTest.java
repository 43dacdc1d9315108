/*
 * Checks the MIB export writers, plus the access helpers in Utils and the type check in
 * OIDEditorDialogBuilder. Each writer gets the same call sequence, startBody, nested
 * startMib/endMib pairs, endBody and flush, and the test compares the text written into a byte
 * stream. In CSV and INI the container node and the NullValue leaf produce no output, while the
 * XML writer keeps the nesting and escapes attribute values.
 */
package com.melralor.mibbrowser.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.melralor.mibbrowser.AppTestBase;
import com.melralor.mibbrowser.R;
import com.melralor.mibbrowser.activity.OIDEditorDialogBuilder;
import com.melralor.mibbrowser.struct.OIDInfo;
import com.melralor.mibbrowser.value.MibValue;
import com.melralor.mibbrowser.value.NullValue;
import com.melralor.mibbrowser.value.StringValue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.snmp4j.smi.OID;

public class WritersTest extends AppTestBase {

    private static OIDInfo oid(String id, String name, OIDInfo.EN_TYPE type, OIDInfo.EN_ACCESS access) {
        // Builds a bare OIDInfo holding only an id, name, type and access; every other field keeps
        // its default.
        OIDInfo o = new OIDInfo();
        o.m_oid = new OID(id);
        o.m_stName = name;
        o.m_type = type;
        o.m_access = access;
        return o;
    }

    private static MibValue value(String v, String id) {
        // The value carries its own instance OID, which is what the writers print, so the leaf
        // appears as .5.0 rather than its definition .5.
        MibValue m = new StringValue(v);
        m.setOID(id);
        return m;
    }

    /** Writes a container with one NullValue leaf and one leaf holding a value. */
    private static String write(MIBBaseWriter w, ByteArrayOutputStream os) throws Exception {
        OIDInfo group = oid("1.3.6.1.2.1.1", "system", OIDInfo.EN_TYPE.NULL, OIDInfo.EN_ACCESS.DENIED);
        OIDInfo leaf = oid("1.3.6.1.2.1.1.5", "sysName", OIDInfo.EN_TYPE.STRING, OIDInfo.EN_ACCESS.READ_WRITE);
        // Each startMib is closed by an endMib before its parent's, and flush pushes any buffered
        // text into os before it is read.
        w.startBody();
        w.startMib(group, value("x", "1.3.6.1.2.1.1"));
        w.startMib(leaf, new NullValue());
        w.endMib();
        // The value holds <, & and quotes to exercise escaping in each format.
        w.startMib(leaf, value("a<b & \"c\">", "1.3.6.1.2.1.1.5.0"));
        w.endMib();
        w.endMib();
        w.endBody();
        w.flush();
        return new String(os.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    public void csvAndIniSkipContainersAndEmptyValues() throws Exception {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // CSV doubles the inner quotes and wraps the field in quotes; the group and the NullValue
        // leaf produce no row.
        assertEquals("OID,Name,Value\n1.3.6.1.2.1.1.5.0,sysName,\"a<b & \"\"c\"\">\"\n;;End of file\n", write(new MIBCsvWriter(os), os));
        os = new ByteArrayOutputStream();
        String ini = write(new MIBIniWriter(os), os);
        // INI writes the value unescaped and ends each section with a blank line.
        assertTrue(ini.endsWith(";;List of MIBs\n[OID]\nid=1.3.6.1.2.1.1.5.0\nname=sysName\nvalue=a<b & \"c\">\n\n"));
    }

    @Test
    public void xmlEscapesValuesAndNestsElements() throws Exception {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        String xml = write(new MibXmlWriter(os), os);
        // XML puts each attribute on its own aligned line, and every nesting level adds four
        // spaces of indent.
        assertTrue(xml.contains("    <oid name=\"system\"\n         id=\"1.3.6.1.2.1.1\">\n"));
        assertTrue(xml.contains("value=\"a&lt;b &amp; &quot;c&quot;&gt;\">"));
        assertTrue(xml.endsWith("        </oid>\n    </oid>\n</data>\n"));
    }

    @Test
    public void readableAndEditableFollowAccessAndType() {
        // Readable needs access other than DENIED and a type other than STRUCT; editable needs
        // write access, which WRITE_ONLY has and READ_ONLY lacks.
        assertTrue(Utils.isReadableOID(oid("1.1", "a", OIDInfo.EN_TYPE.INTERGER, OIDInfo.EN_ACCESS.READ_ONLY)));
        assertFalse(Utils.isReadableOID(oid("1.1", "a", OIDInfo.EN_TYPE.INTERGER, OIDInfo.EN_ACCESS.DENIED)));
        assertFalse(Utils.isReadableOID(oid("1.1", "a", OIDInfo.EN_TYPE.STRUCT, OIDInfo.EN_ACCESS.READ_ONLY)));
        assertTrue(Utils.isEditableOID(oid("1.1", "a", OIDInfo.EN_TYPE.STRING, OIDInfo.EN_ACCESS.WRITE_ONLY)));
        assertFalse(Utils.isEditableOID(oid("1.1", "a", OIDInfo.EN_TYPE.STRING, OIDInfo.EN_ACCESS.READ_ONLY)));
        // A child must be a strict descendant by whole arcs, so 1.3.6.1.20 is not under 1.3.6.1.2,
        // and an OID is not its own child.
        assertTrue(Utils.isChildOID("1.3.6.1.2", "1.3.6.1.2.1"));
        assertFalse(Utils.isChildOID("1.3.6.1.2", "1.3.6.1.20"));
        assertFalse(Utils.isChildOID("1.3.6.1.2", "1.3.6.1.2"));
    }

    @Test
    public void editorShowsTheInputOfTheTypeAndRefusesOthers() {
        // The integer type shows only the integer input, and a reference type gets no dialog at
        // all: create returns null.
        Dialog d = OIDEditorDialogBuilder.create(app, oid("1.1", "n", OIDInfo.EN_TYPE.INTERGER, OIDInfo.EN_ACCESS.READ_WRITE), "", null);
        assertEquals(View.VISIBLE, d.findViewById(R.id.groupEditInteger).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.groupEditString).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.groupEditBooleanValue).getVisibility());
        assertNull(OIDEditorDialogBuilder.create(app, oid("1.1", "r", OIDInfo.EN_TYPE.REFERENCE, OIDInfo.EN_ACCESS.READ_WRITE), "", null));
    }
}
