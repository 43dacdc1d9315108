/*
 * Checks the MIB dictionary layer: the XML parser that builds OID trees and enum tables, the
 * merged Model built from the bundled files, the radix trie behind name search, and the value
 * decoders chosen by OID prefix. The parser and trie tests build their input inline, while the
 * Model tests get their data from the inherited loadModel. The expectations are exact strings, so
 * a change to naming, formatting or ordering in those classes shows up here first.
 */
package com.melralor.mibbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melralor.mavlibs.RFCXMLParser;
import com.melralor.mavlibs.RadixTrie;
import com.melralor.mavlibs.TreeNode;
import com.melralor.mibbrowser.model.Model;
import com.melralor.mibbrowser.struct.OIDInfo;
import com.melralor.mibbrowser.utils.OIDCustomDecode;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;

public class DictionaryTest extends AppTestBase {

    /**
     * Joins the m_stName of each result with single spaces so a whole search result can be
     * compared as one string; an empty list gives an empty string.
     */
    private static String names(ArrayList<OIDInfo> list) {
        StringBuilder b = new StringBuilder();
        for (OIDInfo o : list)
            b.append(o.m_stName).append(' ');
        return b.toString().trim();
    }

    @Test
    public void parserNestsRelativeIdsUnderTheirParentAndReadsEnums() {
        // The child ids 5 and 6 are relative, so the parser must prefix them with the parent's id:
        // 5 becomes 1.3.6.1.2.1.25.3.2.1.5. The type 'bogus' checks that an unknown type ends up
        // as NULL and does not stop the parse.
        String xml = "<package><oid id='1.3.6.1.2.1.25.3.2.1' name='hrDeviceEntry' support='m' access='na' type='struct'>"
                + "<oid id='5' name='hrDeviceStatus' support='o' access='ro' type='int'>"
                + "<enum><item name='running' value='2'/><item name='down' value='5'/></enum></oid>"
                + "<oid id='6' name='hrDeviceErrors' support='m' access='rw' type='bogus'/></oid></package>";
        RFCXMLParser p = new RFCXMLParser(app);
        p.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        // Only the outer oid becomes a root in m_oids; nested oids must appear as its children,
        // which the size check of 1 confirms.
        TreeNode<OIDInfo> top = p.getOIDPackage().m_oids.get(0);
        assertEquals(1, p.getOIDPackage().m_oids.size());
        assertEquals(OIDInfo.EN_TYPE.STRUCT, top.getData().m_type);
        // Children keep document order, so index 0 is hrDeviceStatus and index 1 is
        // hrDeviceErrors.
        OIDInfo status = top.children().get(0).getData();
        assertEquals("1.3.6.1.2.1.25.3.2.1.5", status.getID());
        // Support 'o' maps to OPTIONAL and access 'ro' to READ_ONLY; 'rw' maps to READ_WRITE
        // below.
        assertEquals(OIDInfo.EN_LEVEL.OPTIONAL, status.m_level);
        assertEquals(OIDInfo.EN_ACCESS.READ_ONLY, status.m_access);
        OIDInfo errors = top.children().get(1).getData();
        assertEquals(OIDInfo.EN_TYPE.NULL, errors.m_type);
        assertEquals(OIDInfo.EN_ACCESS.READ_WRITE, errors.m_access);
        // Enum labels are keyed by the full OID followed by the value in brackets, for example
        // 1.3.6.1.2.1.25.3.2.1.5[2] gives running.
        assertEquals("running", p.getEnumDefinitions().get("1.3.6.1.2.1.25.3.2.1.5[2]"));
        assertEquals("down", p.getEnumDefinitions().get("1.3.6.1.2.1.25.3.2.1.5[5]"));
    }

    @Test
    public void filesAreMergedUnderTheirParentsWithFullNames() {
        Model m = loadModel();
        // The full name lists every ancestor as name(arc), so prtAlert's chain through mib-2 shows
        // that nodes from separate files end up in one tree; likewise 1.3.6.1.4.1.2699 must hang
        // under enterprises.
        assertEquals("iso(1).org(3).dod(6).internet(1).mgmt(2).mib-2(1).printmib(43).prtAlert(18)",
                m.getOIDFullName("1.3.6.1.2.1.43.18"));
        assertEquals("enterprises", m.getOID("1.3.6.1.4.1.2699").getParent().getData().m_stName);
        // Nine is the number of nodes loaded directly under 1.3.6.1.2.1.43.18.1.1; adding or
        // removing a definition there changes it.
        assertEquals(9, m.getOID("1.3.6.1.2.1.43.18.1.1").children().size());
        // An id with no node gives null rather than a partial name.
        assertNull(m.getOIDFullName("1.3.6.1.2.1.999"));
    }

    @Test
    public void radixTriePrefixSearchIsSortedBoundedAndNullWithoutMatch() {
        RadixTrie<String, String> t = new RadixTrie<>();
        // Four keys share the prefix sys and split into branches; ifindex lies outside it and must
        // never appear in sys results.
        for (String k : new String[] {"sysname", "sysdescr", "system", "syslocation", "ifindex"})
            t.put(k, k);
        // Results come back sorted, and a limit of 2 keeps the first two in that order.
        assertEquals("[sysdescr, syslocation, sysname, system]", t.search("sys", 64).toString());
        assertEquals("[sysdescr, syslocation]", t.search("sys", 2).toString());
        assertEquals("[system]", t.search("syst", 64).toString());
        // A search for a complete key returns that key alone; one that diverges (sysx) or runs
        // past every key (sysnames) returns null, not an empty list.
        assertEquals("[sysname]", t.search("sysname", 64).toString());
        assertNull(t.search("sysx", 64));
        assertNull(t.search("sysnames", 64));
        // get matches whole keys only, so the shared prefix sys has no value.
        assertNull(t.get("sys"));
        assertEquals("system", t.get("system"));
        // put returns the value it replaces, here the original 'system'.
        assertEquals("system", t.put("system", "again"));
        assertEquals("again", t.get("system"));
    }

    @Test
    public void modelSearchFindsByLowerCaseNameAndByOidPrefix() {
        Model m = loadModel();
        // Name search works on a lower-case prefix, and sysn matches only sysName in the loaded
        // data.
        assertEquals("sysName", names(m.search("sysn")));
        // A dotted id searches by OID prefix; this one matches a single node.
        assertEquals("prtAlertSeverityLevel", names(m.search("1.3.6.1.2.1.43.18.1.1.2")));
        assertEquals(64, m.search("1.3.6.1").size());
    }

    @Test
    public void enumDescriptionsAreFoundFromTheInstanceUpwards() {
        Model m = loadModel();
        // The instance 1.3.6.1.2.1.25.3.2.1.5.1 has no enum of its own; the lookup walks up to its
        // parent .5 and formats the hit as value (label).
        assertEquals("2 (running)", m.getEnumDescription("1.3.6.1.2.1.25.3.2.1.5.1", 2));
        assertEquals("4 (warning)", m.getEnumDescription("1.3.6.1.2.1.43.18.1.1.2", 4));
        // An unknown value (9), or an OID with no enum anywhere above it, gives null.
        assertNull(m.getEnumDescription("1.3.6.1.2.1.25.3.2.1.5.1", 9));
        assertNull(m.getEnumDescription("1.3.6.1.2.1.1.5.0", 2));
    }

    @Test
    public void customDecodersApplyByOidPrefix() {
        // Decoders are chosen by OID prefix, so the instance .0 still uses the decoder for
        // 1.3.6.1.2.1.1.7; a zero value yields empty parentheses.
        assertEquals("72 ( end-to-end | applications )", OIDCustomDecode.convertToString("1.3.6.1.2.1.1.7.0", "72"));
        assertEquals("0 ()", OIDCustomDecode.convertToString("1.3.6.1.2.1.1.7", "0"));
        // An OID value is followed by the name of the node it points to.
        assertEquals("1.3.6.1.2.1.25.3.1.3 (hrDeviceProcessor)",
                OIDCustomDecode.convertToString("1.3.6.1.2.1.25.3.2.1.2.1", "1.3.6.1.2.1.25.3.1.3"));
        // An octet string given as colon-separated hex is rendered as a date and time.
        assertEquals("2010/12/31 - 23:59:58.2",
                OIDCustomDecode.convertToString("1.3.6.1.2.1.25.1.2", "07:da:0c:1f:17:3b:3a:02"));
        // Under this prefix the decimal value is shown in hexadecimal, 255 as 0xFF.
        assertEquals("0xFF", OIDCustomDecode.convertToString("1.3.6.1.2.1.43.18.1.1.6.1.1", "255"));
        // With no matching prefix the raw value passes through unchanged.
        assertEquals("plain", OIDCustomDecode.convertToString("1.3.6.1.2.1.1.5.0", "plain"));
    }
}
