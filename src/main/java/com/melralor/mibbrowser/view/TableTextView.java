/*
 * Table whose rows are built by inflating a caller-chosen TableRow layout and filling its TextView
 * children with strings. The first row added gets the header background, and later rows switch
 * between the odd and even backgrounds. setHeader or setRowLayout must set the row layout before
 * addRow. clear keeps the first row.
 */
package com.melralor.mibbrowser.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melralor.mavlibs.Debug;
import com.melralor.mibbrowser.R;

/** TableLayout containing a header and rows from a private custom layout*/
public class TableTextView extends TableLayout {

    /** Resource to use as a custom table row layout (default none) */
    private int m_nLayoutRow = 0;
    /**
     * Holds the last header strings passed in.
     */
    private String[] m_header;
    private final Context m_cnt;
    
    /**
     * Set to false in the constructor, so the first data row gets the odd background, the second
     * the even one, and so on.
     */
    private Boolean m_bSwapColor = true;
    /**
     * Counts the rows added; 0 means the next row is the header.
     */
    private int m_linesCount = 0;
    
    private final int m_drwHeader;
    private final int m_drwEvenRow;
    private final int m_drwOddRow;

    public TableTextView(Context context, AttributeSet attrs) {
        
        super(context, attrs);
        
        m_cnt = context;
        
        m_bSwapColor = false;
        m_linesCount = 0;

        // A missing attribute of custom_table_attrs gives 0.
        TypedArray  a = context.obtainStyledAttributes(attrs, R.styleable.custom_table_attrs);
        // Background resource ids from XML; 0 when the attribute is absent.
        m_drwHeader = a.getResourceId(R.styleable.custom_table_attrs_tableHeader, 0);
        m_drwEvenRow = a.getResourceId(R.styleable.custom_table_attrs_tableRowEven, 0);
        m_drwOddRow = a.getResourceId(R.styleable.custom_table_attrs_tableRowOdd, 0);
        a.recycle();
    }

    /**
     * Turns the string resource ids into text through the context, then delegates to the String
     * version.
     */
    public void setHeader(int[] headItems, int nLayoutRow) {

        m_header = new String[headItems.length];
        for (int i = 0; i < headItems.length; i++) {
            m_header[i] = m_cnt.getString( headItems[i] );
        };
        
        setHeader(m_header, nLayoutRow);
    }
    
    /**
     * The header is simply the next row added, so it gets the header background only if no row
     * came before it.
     */
    public void setHeader(String[] headerItems, int nLayoutRow) {
        m_nLayoutRow = nLayoutRow;
        m_header = headerItems;
        addRow( m_header );
    }
    
    /**
     * Applies only to rows added after this call.
     */
    public void setRowLayout(int nLayoutRow) {
        m_nLayoutRow = nLayoutRow;
    }
    
    public Boolean addRow(int[] data) {
        String[] strs = new String[data.length];
        for (int i=0; i<data.length; i++) {
            strs[i] = getContext().getString( data[i] );
        }
        return addRow(strs);
    }
        
    public Boolean addRow(String[] data){

        Boolean result = null;

        LayoutInflater inflater = LayoutInflater.from( m_cnt );
        // The layout's root must be a TableRow, or the cast fails.
        TableRow vRow = (TableRow) inflater.inflate(m_nLayoutRow, null);
        if (vRow != null) {
            
            int count = vRow.getChildCount();
            
            int bgr;
            if (m_linesCount == 0) {
                bgr = m_drwHeader;
            } else {
                if (m_bSwapColor) {
                    bgr = m_drwEvenRow;
                } else {
                    bgr = m_drwOddRow;
                }
                // Flips the flag after each data row so the next row gets the other background.
                m_bSwapColor = (m_bSwapColor) ? false : true;
            };

            vRow.setBackgroundResource( bgr );
            
            // Children beyond the data length keep their layout text, and extra data entries are
            // ignored.
            Debug.Assert(count == data.length);
            
            for(int i = 0; i < count; i++) {
                View v = vRow.getChildAt(i);
                Debug.Assert( (v instanceof TextView),
                        "TableTextView support only TextView objects" );
                if (v instanceof TextView && i < data.length) {
                    ((TextView)v).setText(data[i]);
                }
            };
            
            addView(vRow);
            m_linesCount += 1;
            return true;
        } else {
            Debug.error( "ERROR: Cannot add Row for table" );
            Debug.error( 
                    "   ID %d was not a Layour resource, Let's add it into R.layout.*",
                    m_nLayoutRow );
        };

        // result is still null here, so a failed add returns null rather than false.
        return result;
    }
    
    /**
     * Removes every child except index 0, which is the header when one was added. The row count is
     * set to 1, so the next row gets a data background. The color flag is not reset, so the odd
     * and even pattern carries on from where it was.
     */
    public void clear() {
        for (int i = getChildCount() - 1; i > 0; i--) {
            this.removeViewAt(i);
        };
        m_linesCount = 1;
    }
};
