/*
 * Singleton that loads the OID tree from XML assets and answers lookups against it. Callers take
 * the instance from getInstance, call init with a Context to reset the maps and dictionary, then
 * call load, which parses each enabled asset, merges the top-level nodes into one tree and indexes
 * every node by ID and name. getOID, getOIDInfo, getOIDFullName, getOIDPackages, search and
 * getEnumDescription read those structures, so they only give results after load. release drops
 * the singleton, so the next getInstance returns a new Model that needs init again.
 */
package com.melralor.mibbrowser.model;

import android.content.Context;

import com.melralor.mavlibs.Debug;
import com.melralor.mavlibs.RFCXMLParser;
import com.melralor.mavlibs.TreeNode;
import com.melralor.mibbrowser.R;
import com.melralor.mibbrowser.mibapi.SNMPStack;
import com.melralor.mibbrowser.struct.OIDInfo;
import com.melralor.mibbrowser.struct.OIDPackage;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.snmp4j.smi.OID;

public class Model {
    /**
     * Assets are parsed in this order and entries with enable false are skipped; nodes from later
     * files are merged after earlier ones, so a node whose OID already sits under a parent
     * replaces the earlier node.
     */
    private static final RFCDataSelector [] RFCXML_DATA_FILES = {
            new RFCDataSelector("rfc-base.xml",         true),
            new RFCDataSelector("rfc-1213.xml",         true),
            new RFCDataSelector("rfc-2707.xml",         true),
            new RFCDataSelector("rfc-1514-host-resource.xml",         true),
            new RFCDataSelector("rfc-ipv6-mib.xml",         true),
            new RFCDataSelector("rfc-3805-printer-mib.xml",         true),
            new RFCDataSelector("rfc-4133-entity-mib.xml",          false),
            new RFCDataSelector("rfc-konicaminolta.xml", Settings.VERSION == Settings.SUPPORTED_VERSION.PRINTER_KONICAMINOLTA),
    };

    /**
     * Groups returned by getOIDPackages: each holds string resource IDs for name and description
     * plus dotted OID roots looked up in the index; a root missing from the loaded tree is logged
     * and left out of its package.
     */
    private static final PackageSelector [] OID_PACKAGES = {
            new PackageSelector(R.string.package_standard_mib,
                    R.string.package_standard_mib_description,
                    new String[] {"1.3.6.1.2.1","1.3.6.1.2.1.6", "1.3.6.1.2.1.7", "1.3.6.1.2.1.11",
                            "1.3.6.1.2.1.25", "1.3.6.1.4.1.2699.1.1"},
                    true),
            new PackageSelector(R.string.package_host_mib,
                    R.string.package_host_mib_description,
                    new String[] {"1.3.6.1.2.1.25",},
                    true),
            new PackageSelector(R.string.package_printer_mib,
                    R.string.package_printer_mib_description,
                    new String[] {"1.3.6.1.2.1.43"},
                    true),
            new PackageSelector(R.string.package_konicaminolta_mib,
                    R.string.package_konicaminolta_mib_description,
                    new String[] {"1.3.6.1.4.1.18334.1.1.1.5", "1.3.6.1.4.1.18334.1.1.1.1.6",
                            "1.3.6.1.4.1.18334.1.1.1.3.5", "1.3.6.1.4.1.18334.1.1.2.1.5", "1.3.6.1.4.1.18334.1.1.4.1"},
                    Settings.VERSION == Settings.SUPPORTED_VERSION.PRINTER_KONICAMINOLTA),
    };
	private static Model s_ins = null;
	/**
	 * Icon per OID type; a type without an entry here falls back to oid_default in
	 * oidType2ImageRes.
	 */
	private static final HashMap<OIDInfo.EN_TYPE, Integer> s_mapOIDType2ImageRes = new HashMap<OIDInfo.EN_TYPE, Integer>();
	static {
		s_mapOIDType2ImageRes.put(OIDInfo.EN_TYPE.ARRAY , 		R.drawable.oid_table);
		s_mapOIDType2ImageRes.put(OIDInfo.EN_TYPE.BITS , 		R.drawable.oid_flags);
		s_mapOIDType2ImageRes.put(OIDInfo.EN_TYPE.BOOLEAN , 	R.drawable.oid_boolean);
		s_mapOIDType2ImageRes.put(OIDInfo.EN_TYPE.INTERGER , 	R.drawable.oid_number);
		s_mapOIDType2ImageRes.put(OIDInfo.EN_TYPE.NULL , 		R.drawable.oid_package);
		s_mapOIDType2ImageRes.put(OIDInfo.EN_TYPE.STRING , 		R.drawable.oid_string);
		s_mapOIDType2ImageRes.put(OIDInfo.EN_TYPE.STRUCT , 		R.drawable.oid_structure);
		s_mapOIDType2ImageRes.put(OIDInfo.EN_TYPE.UNION , 		R.drawable.oid_union);
		s_mapOIDType2ImageRes.put(OIDInfo.EN_TYPE.REFERENCE , 	R.drawable.oid_reference);
		s_mapOIDType2ImageRes.put(OIDInfo.EN_TYPE.REAL , 	    R.drawable.oid_dummy);
	}
	
	/**
	 * Synchronized so concurrent first calls end up sharing one Model; after release the next call
	 * creates a fresh instance whose fields are null until init runs.
	 */
	public static synchronized Model getInstance() {
		if(null == s_ins)
			s_ins = new Model();
		
		return s_ins;
	}
	
	private Context 						m_context = null;
	private TreeNode<OIDInfo>				m_oids = null;
    private Dictionary                      m_dict = null;
	/**
	 * Filled by _createIndexing under each node's getID value; the source for getOID, getOIDInfo,
	 * getOIDFullName and getOIDPackages.
	 */
	private HashMap<String, TreeNode<OIDInfo>> 	m_mapOIDIndexing  = null;
	/**
	 * Enum labels gathered from every parsed file under keys of the form id[number]; a later file
	 * overwrites an earlier one with the same key.
	 */
	private HashMap<String, String>			m_enumDefinitions = null;
	
	private Model() {
		
	}
	
	/**
	 * Must run before load, because loading writes into m_enumDefinitions, m_mapOIDIndexing and
	 * m_dict, which are null until this allocates them.
	 */
	public synchronized void init(Context thiz) {
		m_context = thiz;
		m_oids = null;
        m_dict = new Dictionary();
		m_mapOIDIndexing = new HashMap<>();
		m_enumDefinitions = new HashMap<>();
		ReportValues.getInstance().init();
	}
	public void release() {
		s_ins = null;
		ReportValues.getInstance().release();
		SNMPStack.getInstance().cancelAll();
	}
	/**
	 * Returns false at the first parse failure or IOException, before any merge, leaving m_oids
	 * untouched, though enum definitions from files already parsed stay in m_enumDefinitions.
	 */
	private Boolean _loadOIDDictionary(Context cnt) {
		ArrayList<TreeNode<OIDInfo>> oids_loaded = new ArrayList<TreeNode<OIDInfo>>();

		try {
		    //---- support multi RFC-data files
            for(RFCDataSelector rfc : RFCXML_DATA_FILES) {
                if(rfc.enable) {
                    RFCXMLParser xml = new RFCXMLParser(cnt);
                    Debug.normal("Loading RFCXML-DATA file: " + rfc.filename);
                    InputStream is = cnt.getAssets().open(rfc.filename);
                    Boolean parsed = xml.parse(is);
                    is.close();
                    if(!parsed) {
                        Debug.error("ERROR: some wrong while loading RFC-dictionary (%s)", rfc.filename);
                        return false;
                    }
                    OIDPackage pkg = xml.getOIDPackage();
                    HashMap<String, String> thizEnum = xml.getEnumDefinitions();
                    m_enumDefinitions.putAll(thizEnum);
                    if(null != pkg)
                        Debug.normal("   Load successfully");
                    else
                        Debug.error("   Load failed");

                    for(TreeNode<OIDInfo> oid : pkg.m_oids)
                        oids_loaded.add(oid);
                }
            }
		} catch (IOException e) {
			Debug.error("ERROR: some wrong in loading default data");
			Debug.error("   " + e.getMessage());
			return false;
		}

        // Merging waits until every file is parsed, so a node from a later file can attach under a
        // parent from an earlier one.
        _mergeOIDs(oids_loaded);
        _createIndexing(m_oids);
		return true;
	}
	/**
	 * The first node becomes the root when no tree exists yet. For each later node, an existing
	 * node with an equal OID that has a parent is swapped out for the new one; otherwise the node
	 * is attached under the node whose dotted ID is its own minus the last arc, and it is not
	 * added at all when neither match is found.
	 */
	private void _mergeOIDs(ArrayList<TreeNode<OIDInfo>> list) {
        for(final TreeNode<OIDInfo> oid : list) {
            if(null == m_oids)
                m_oids = list.get(0);
            else {
                // The matcher compares OID values; the candidate's OID is passed as userdata.
                TreeNode<OIDInfo> found = m_oids.search(new TreeNode.OnMatching<OIDInfo>() {
                    @Override
                    public int onMatching(OIDInfo data, Object userdata) {
                        OID expected = (OID) userdata;
                        return data.m_oid.compareTo(expected);
                    }
                }, oid.getData().m_oid);

                if(null != found && null != found.getParent()) {
                    Debug.normal("Duplicate ooid:%s, It will be override", found.getData().m_oid);
                    TreeNode<OIDInfo> parent = found.getParent();
                    found.removeFromParent();
                    parent.add(oid);
                }else{
                    // Drops the final dot and arc, so 1.3.6.1.2.1.43 gives the parent ID
                    // 1.3.6.1.2.1.
                    final String stParentID = oid.getData().m_oid.toDottedString().replaceAll("\\.\\d+$", "");
                    found = m_oids.search(new TreeNode.OnMatching<OIDInfo>() {
                        @Override
                        public int onMatching(OIDInfo data, Object userdata) {
                            String expected = (String) userdata;
                            return data.m_oid.toDottedString().compareToIgnoreCase(expected);
                        }
                    }, stParentID);
                    if(null != found)
                        found.add(oid);
                }
            }
        }
    }
	/**
	 * Depth-first walk from the given node; a null node or a node without data ends that branch,
	 * so its subtree is not indexed.
	 */
	private void _createIndexing(TreeNode<OIDInfo> node) {
		if(null == node)
			return;
		OIDInfo oid = node.getData();
		if(null == oid)
			return;
		String id = oid.getID();
		m_mapOIDIndexing.put(id, node);
        m_dict.addWord(id, node.getData());                         //--- indexing key-word for searching function
        // Locale.US keeps lowercasing independent of the device locale, so name keys stay the same
        // on every device.
        m_dict.addWord(oid.m_stName.toLowerCase(Locale.US), node.getData());

		if(node.hasChildren()) {
			for(TreeNode<OIDInfo> next : node.children())
				_createIndexing(next);
		}
	}
	
	/**
	 * Walks from the node up to the root, prefixing name(lastArc) at each step, so a chain a, b, c
	 * with last arcs 1, 3, 6 yields a(1).b(3).c(6); returns null for an ID that is not indexed.
	 */
	public String getOIDFullName(String stOID) {
		TreeNode<OIDInfo> oid = m_mapOIDIndexing.get(stOID);
		if(null == oid)
			return null;
		String ret = "";
		while(null != oid) {
			OIDInfo o = oid.getData();
			if(!ret.isEmpty())
				ret = "." + ret;
			ret = String.format("%s(%d)", o.m_stName, o.m_oid.last()) + ret;
			
			oid = oid.getParent();
		}
		return ret;
	}
	public OIDInfo getOIDInfo(String oid) {
		TreeNode<OIDInfo> node = m_mapOIDIndexing.get(oid);
		return node != null ? node.getData() : null;
	}
	public TreeNode<OIDInfo> getOID(String oid) {
	    return m_mapOIDIndexing.get(oid);
    }

	/**
	 * Shares the instance lock with init, so a reset cannot run in the middle of a load; a second
	 * call merges the newly parsed nodes into the existing tree instead of starting over.
	 */
	public synchronized boolean load(Context cnt) {
		return _loadOIDDictionary(cnt);
	}
	
	/**
	 * Resolves names through m_context, so init must have run; disabled selectors are skipped, so
	 * the list can be shorter than OID_PACKAGES.
	 */
	public ArrayList<OIDPackage> getOIDPackages() {
		ArrayList<OIDPackage> ret = new ArrayList<>();
		
		for(int i = 0; i < OID_PACKAGES.length; ++i) {
			OIDPackage p = new OIDPackage();
			if(!OID_PACKAGES[i].enable)
			    continue;
			p.m_stName = m_context.getString(OID_PACKAGES[i].nNameRes);
			p.m_stDesc = m_context.getString(OID_PACKAGES[i].nDescriptionRes);
			for(String sid : OID_PACKAGES[i].OIDs) {
				TreeNode<OIDInfo> oid = m_mapOIDIndexing.get(sid);
				if(null != oid)
					p.m_oids.add(oid);
				else
					Debug.error("ERROR: not found oid(%s) in the dictionary", sid);
			}
			ret.add(p);
		}
		return ret;
	}
	
	/**
	 * Static, so it works without init or load.
	 */
	public static int oidType2ImageRes( OIDInfo.EN_TYPE type ) {
		int ret = R.drawable.oid_default;
		if( s_mapOIDType2ImageRes.containsKey(type))
			ret = s_mapOIDType2ImageRes.get(type);
		return ret;
	}
    public ArrayList<OIDInfo> search(String keyword) {
        return m_dict.search(keyword);
    }

    public String getEnumDescription(String id, int number) {
	    String ret = null;
	    do {
            String key = id + "[" + number + "]";
            if(m_enumDefinitions.containsKey(key)) {
                String desc = m_enumDefinitions.get(key);
                ret = number + " (" + desc + ")";
                break;
            }
            id = id.replaceFirst("\\d+$", "");
            id = id.replaceFirst("\\.$", "");
        }while(!id.isEmpty());

        return ret;
    }

    //---- the structure save the description of RFC files
	private static class RFCDataSelector {
        final String filename;
        final boolean enable;
        public RFCDataSelector(String rfc_file, boolean enable) {
            this.filename = rfc_file;
            this.enable = enable;
        }
    }

    //---- the structure save the oid packages of RFC files
	private static class PackageSelector {
        final int nNameRes;
        final int nDescriptionRes;
        final String [] OIDs;
        final boolean enable;

        public PackageSelector(int resName, int resDescription, String[] oids, boolean enable) {
            nNameRes = resName;
            nDescriptionRes = resDescription;
            OIDs = oids;
            this.enable = enable;
        }
    }
}
