/*
 * Base adapter that turns a cursor of timestamped records into a list in which each run of records
 * from the same calendar day is preceded by a header row. The header is labelled Today, Yesterday
 * or the formatted date. The constructor and changeCursor each walk the cursor once and build
 * three parallel row-indexed structures. getItem uses them to position the shared cursor, and
 * subclasses supply the views.
 */
package com.elvalio.itelmobiledialer.topup;

import android.database.Cursor;
import android.text.format.DateUtils;
import android.widget.BaseAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public abstract class DateGroupedCursorAdapter extends BaseAdapter {
	    protected Cursor cursor;
	    protected HashMap<Integer, String> headerLabels;
	    /**
	     * For each list row, the number of headers up to and including its own group's header; row
	     * minus this value gives the cursor position.
	     */
	    protected ArrayList<Integer> positions;
	    private ArrayList<Boolean> isHeader;

	    public DateGroupedCursorAdapter(Cursor cursor, String date_time_key) {

	    	this.cursor = cursor;
	        this.headerLabels = new HashMap<Integer, String>();
	        this.positions = new ArrayList<Integer>();
	        this.isHeader = new ArrayList<Boolean>();
	        
	        int headersSoFar = 0, row = 0; 
	        String previousDate = "";
	        String currentDate;
	        DateFormat dateFormat = new SimpleDateFormat("dd, MMM yyyy");
	        
	        if (cursor != null && cursor.moveToFirst()) {
	        
	            do {
	        		currentDate = dateFormat.format(new Date(cursor.getLong(cursor.getColumnIndex(date_time_key))));

	                // The first record never matches the initial previousDate, so it always opens
	                // a group. Only consecutive records are grouped, so an unsorted cursor can
	                // give one day several headers.
	                if(previousDate.equals(currentDate) == false){
	                    // Today and Yesterday are found by comparing formatted day strings in the
	                    // default time zone, so the match is by calendar day and not by a 24-hour
	                    // window.
	                    if(currentDate.equals(dateFormat.format(new Date())))
	                        headerLabels.put(row, "Today");
	                    else if(currentDate.equals(dateFormat.format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS))))
	                        headerLabels.put(row,"Yesterday");
	                    else
	                        headerLabels.put(row,currentDate);
	                    
	                    positions.add(headersSoFar);
	                    isHeader.add(true);
	                    row++;
	                    headersSoFar++;
	                }

	                previousDate = currentDate;
	                // Example: records A and B today and C yesterday give rows [Today, A, B,
	                // Yesterday, C] and positions [0,1,1,1,2]. Row 4 maps to cursor 4-2=2 (C), and
	                // the Yesterday header maps to 3-1=2 as well.
	                positions.add(headersSoFar);
	                isHeader.add(false);
	                
	                row++;
	            } while (cursor.moveToNext());
	        }

	 }
	    
	    /**
	     * Rebuilds all three structures exactly as the constructor does. A null or empty cursor
	     * leaves the adapter with zero rows.
	     */
	    public void changeCursor(Cursor cursor, String date_time_key) {

	    	this.cursor = cursor;
	        this.headerLabels = new HashMap<Integer, String>();
	        this.positions = new ArrayList<Integer>();
	        this.isHeader = new ArrayList<Boolean>();
	        
	        int headersSoFar = 0, row = 0;
	        String previousDate = "";
	        String currentDate;
	        DateFormat dateFormat = new SimpleDateFormat("dd, MMM yyyy");
	        
	        if (cursor != null && cursor.moveToFirst()) {
	        	
	            do {
	        		currentDate = dateFormat.format(new Date(cursor.getLong(cursor.getColumnIndex(date_time_key))));

	                if(previousDate.equals(currentDate) == false){
	                    if(currentDate.equals(dateFormat.format(new Date())))
	                        headerLabels.put(row, "Today");
	                    else if(currentDate.equals(dateFormat.format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS))))
	                        headerLabels.put(row,"Yesterday");
	                    else
	                        headerLabels.put(row,currentDate);
	                    
	                    positions.add(headersSoFar);
	                    isHeader.add(true);
	                    row++;
	                    headersSoFar++;
	                }

	                previousDate = currentDate;
	                positions.add(headersSoFar);
	                isHeader.add(false);
	                
	                row++;                
	            } while (cursor.moveToNext());
	        }
	 }

	    @Override
	    public int getCount() {
	        return positions.size();
	    }

	    @Override
	    public Object getItem(int position) {
	    	// Only moves the shared cursor and returns null, so callers read columns from the
	    	// cursor afterwards. A header row lands on the first record of its group.
	    	if(cursor != null)
	    		cursor.moveToPosition(position - positions.get(position));
	        return null;
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    @Override
	    public int getViewTypeCount() {
	        return 2;
	    }

	    @Override
	    public int getItemViewType(int position) {
	        
	    	if(isHeader.get(position))
	    		return 1;
	    	return 0;
	    }
	}
