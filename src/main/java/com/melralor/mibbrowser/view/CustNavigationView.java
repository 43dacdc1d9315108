/*
 * Compound view that inflates its navigation layout into itself and shows a name, an optional
 * description and a progress indicator. The constructor inflates the layout and caches the child
 * views, so setText and setLoadingStatus work only after it has run.
 */
package com.melralor.mibbrowser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melralor.mibbrowser.R;

public class CustNavigationView extends RelativeLayout {
    
    private RelativeLayout m_rootView;
    private TextView m_tvOIDName;
    private TextView m_tvOIDDesc;
    private ProgressBar m_loading;

    public CustNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    private void _init() {
        
        LayoutInflater inflater = ( LayoutInflater ) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // Passing this as the root attaches the layout's children to this view and returns this
        // view, so the RelativeLayout cast holds.
        m_rootView = (RelativeLayout) inflater.inflate( R.layout.cust_navigation, this );
        
        m_tvOIDName = (TextView) m_rootView.findViewById( R.id.tvName );
        m_tvOIDDesc = (TextView) m_rootView.findViewById( R.id.tvDesc );

        m_loading = (ProgressBar) m_rootView.findViewById( R.id.progressBar );
    }
    
    public void setText(String name, String desc) {
        m_tvOIDName.setText( name );
        m_tvOIDDesc.setText( desc );
        
        // A null or empty description is set to GONE, so the name line takes all the space.
        Boolean bHide = (desc == null || desc.isEmpty());
        m_tvOIDDesc.setVisibility( bHide ? View.GONE : View.VISIBLE );
    }
    
    /**
     * The argument is unboxed, so passing null throws.
     */
    public synchronized void setLoadingStatus(Boolean isLoading) {
        m_loading.setVisibility( (isLoading) ? View.VISIBLE : View.GONE );
    }
}
