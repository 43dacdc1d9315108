/*
 * Builds the preferences screen from header XML, choosing between two header files according to
 * the build-wide Settings.VERSION. PreferenceActivity opens a fragment only if isValidFragment
 * finds its class name in s_supported_fragments. GeneralPreferenceFragment keeps two groups of
 * SNMP preferences, those only for SNMP version 3 and those only for other versions. It adds or
 * removes them from one category when the screen opens and again whenever the version preference
 * changes. It also enables or disables the password preferences to follow the chosen
 * authentication and privacy protocols.
 */
package com.melralor.mibbrowser.activity;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.melralor.mavlibs.Debug;
import com.melralor.mibbrowser.R;
import com.melralor.mibbrowser.model.Settings;

import java.util.ArrayList;
import java.util.List;

import org.snmp4j.mp.SnmpConstants;

public class ActivityPrefSettings extends PreferenceActivity {
	
    /**
     * Whitelist of the fragment classes this activity will host; isValidFragment compares against
     * their fully qualified names.
     */
    private static final Class<?>[] s_supported_fragments = 
    {
        GeneralPreferenceFragment.class,
        MailPreferenceFragment.class
    };
    
    @Override
    protected boolean isValidFragment(String fragmentName) 
    {
        for (Class<?> cls : s_supported_fragments) {
            if (cls.getName().equals(fragmentName)) {
                return true;
            }
        }
        // Any other fragment name is logged and rejected, and the framework then refuses to show
        // it.
        Debug.error("ERROR: Fragment [%s] is invalid", fragmentName);
        
        return false;
    }
    
	public static class MailPreferenceFragment extends PreferenceFragment {
		@Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            
            // The mail preferences exist only in the one build variant that Settings.VERSION
            // selects; in any other variant this fragment stays empty.
            if (Settings.VERSION == Settings.SUPPORTED_VERSION.PRINTER_KONICAMINOLTA) {
                PreferenceManager.setDefaultValues(getActivity(), R.xml.pref_settings_mail, false);
                addPreferencesFromResource(R.xml.pref_settings_mail);
            }
        }
	}
	
	public static class GeneralPreferenceFragment extends PreferenceFragment {
        /**
         * Resource ids of preference keys shown only for SNMP version 3.
         */
        private static final int[] s_preferencesInVersion3 = new int[] {
        	R.string.key_pref_username,
        	R.string.key_pref_context_name,
        	R.string.key_pref_auth_protocol,
        	R.string.key_pref_auth_password,
        	R.string.key_pref_priv_protocol,
        	R.string.key_pref_priv_password,
        };
        
        /**
         * Resource ids of preference keys shown only for versions other than 3.
         */
        private static final int[] s_preferencesNotInVersion3 = new int[] {
        	R.string.key_pref_community,
        };

		private PreferenceCategory m_Category;
		/**
		 * Keeps references to the version-dependent Preference objects so they can be added back
		 * after being removed from m_Category.
		 */
		private final ArrayList<Preference> m_preferencesInVersion3 = new ArrayList<Preference>();
		private final ArrayList<Preference> m_preferencesNotInVersion3  = new ArrayList<Preference>();
        private Preference m_prefVersion;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // inflate and process general preference
            PreferenceManager.setDefaultValues(getActivity(), R.xml.pref_settings_general, false);
            addPreferencesFromResource(R.xml.pref_settings_general);
            
            // hook up preference listeners and remember version-dependent preferences
            _init();
            // Must run before _enablePreferences: a preference removed from the category can no
            // longer be found by findPreference, so it has to be captured while it is still
            // attached.
            _savePreferences();

            // The starting layout follows the stored SNMP version from Settings, not the current
            // list value.
            Boolean isVer3 = (Settings.getInstance().getSNMPVersion() == SnmpConstants.version3);
            _enablePreferences(isVer3);
            // Registered after the first _enablePreferences call, and the listener only needs
            // m_Category and the saved lists that are filled above.
            m_prefVersion.setOnPreferenceChangeListener(h_prefVersionChangeListener);
        }
        
        private void _init() {
        	m_Category = (PreferenceCategory)findPreference(getString(R.string.key_pref_category));
            m_prefVersion = findPreference(getString(R.string.key_pref_snmp_version));
            
            Preference pref = findPreference(getString(R.string.key_pref_auth_protocol));
            pref.setOnPreferenceChangeListener(h_prefAuthProtocolListener);
            
            Preference prefPrivacy = findPreference(getString(R.string.key_pref_priv_protocol));
            prefPrivacy.setOnPreferenceChangeListener(
    				new Preference.OnPreferenceChangeListener() {
    		            @Override
    		            public boolean onPreferenceChange(Preference preference, Object newValue) {
    		            	final int priv = Integer.parseInt((String) newValue);
    		                // Privacy protocol value "0" disables the privacy password; any other
    		                // value enables it.
    		                final Boolean isPriv = (priv != 0);
    		            	
    		            	Preference pref = findPreference(getString(R.string.key_pref_priv_password));
    		            	pref.setEnabled(isPriv);

    		            	return true;
    		            }
    		        }
    		);        
        }
        
        private void _savePreferences() {
        	for (int id: s_preferencesInVersion3) {
        		// findPreference may return null for a key missing from the XML; such nulls go
        		// into the list and _addRemovePreference skips them.
        		Preference pref = findPreference(getString(id));
        		m_preferencesInVersion3.add(pref);
        	}
        	
        	for (int id: s_preferencesNotInVersion3) {
        		Preference pref = findPreference(getString(id));
        		m_preferencesNotInVersion3.add(pref);
        	}
        	
        }
        
        private final Preference.OnPreferenceChangeListener h_prefVersionChangeListener = 
        		new Preference.OnPreferenceChangeListener() {
		            @Override
		            public boolean onPreferenceChange(Preference preference, Object newValue) {
		                if (newValue instanceof String) {
		                	// The new list value arrives as a String, and a value of "2" is taken
		                	// as SNMP version 3. Any other number shows the non-version-3
		                	// preferences, and a value that is not a String leaves the layout
		                	// unchanged.
		                	final Boolean isVer3 = (Integer.parseInt((String)newValue) == 2);
    		                _enablePreferences(isVer3);
		            	}
		                
		                // Returning true lets the new value be saved.
		                return true;
		            }
		        }
		;

		
		private final Preference.OnPreferenceChangeListener h_prefAuthProtocolListener = 
				new Preference.OnPreferenceChangeListener() {
		            @Override
		            public boolean onPreferenceChange(Preference preference, Object newValue) {
		            	final int auth = Integer.parseInt((String) newValue);
		                // Authentication value "0" disables the authentication password, the
		                // privacy protocol and the privacy password; any other value enables all
		                // three.
		                final Boolean isAuth = (auth != 0);

		                Preference pref = findPreference(getString(R.string.key_pref_auth_password));
		            	pref.setEnabled(isAuth);

		            	ListPreference prefPrivProtocol = (ListPreference)findPreference(getString(R.string.key_pref_priv_protocol));
		            	prefPrivProtocol.setEnabled(isAuth);
		            	if (!isAuth) {
		            		// setValueIndex does not call the privacy protocol's change listener,
		            		// which is why the privacy password is enabled or disabled directly
		            		// just below.
		            		prefPrivProtocol.setValueIndex(0);
		            	}
		            	
		            	pref = findPreference(getString(R.string.key_pref_priv_password));
		            	pref.setEnabled(isAuth);
		            	
		                return true;
		            }
		        }
		;
        
        final void _enablePreferences(Boolean isVer3) {
        	for (Preference pref: m_preferencesInVersion3) {
        		// Version-3 preferences are shown when isVer3 is true and non-version-3 ones when
        		// it is false, so exactly one of the two groups is attached.
        		_addRemovePreference(m_Category, pref, isVer3);
        	}
        	for (Preference pref: m_preferencesNotInVersion3) {
        		_addRemovePreference(m_Category, pref, !isVer3);
        	}
        }
        
        private void _addRemovePreference(PreferenceCategory cat, Preference pref, Boolean bAdd) {
        	if (pref != null) {
            	// Adds only when the key is not already in the category and removes only when it
            	// is, so repeated calls with the same flag change nothing.
            	if ((cat.findPreference(pref.getKey()) == null) && bAdd) {
            		cat.addPreference(pref);
            	}
        		if ((cat.findPreference(pref.getKey()) != null) && (!bAdd)) {
            		cat.removePreference(pref);
        		}
        	}
        }
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }
    
    
    @Override
    public void onBuildHeaders(List<Header> target) {
    	// The same Settings.VERSION check as MailPreferenceFragment selects which header list the
    	// user sees.
    	if (Settings.VERSION == Settings.SUPPORTED_VERSION.PRINTER_KONICAMINOLTA) {
    		loadHeadersFromResource(R.xml.pref_settings_header_konicaminolta, target);
    	} else {
    		loadHeadersFromResource(R.xml.pref_settings_header, target);
    	}
    }
    
    @Override
    public void onHeaderClick(Header header, int position) {
    	// The about header opens a dialog, and the click still goes on to the default handling
    	// below.
    	if (header.id == R.id.cat_settings_about) {
    		AboutDialogBuilder.create(this).show();
    	}
    	super.onHeaderClick(header, position);
    }
}
