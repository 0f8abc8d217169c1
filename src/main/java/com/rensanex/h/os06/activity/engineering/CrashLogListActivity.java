/*
 * Lists the files in the CrashLog folder under external storage, in the reverse of the order
 * File.list returns, through SetBaseActivity. Choosing an entry opens CrashLogActivity with that
 * file name.
 */
package com.rensanex.h.os06.activity.engineering;

import android.content.Intent;
import android.os.Environment;

import com.rensanex.h.os06.base.SetBaseActivity;

import java.io.File;

/**crash log list
 */
public class CrashLogListActivity extends SetBaseActivity {

	private String[] strings;

	@Override
	protected String getTittleString() {
		return "Crash";
	}

	 @Override
	    protected String[] getListString() {
	        File file = new File( Environment.getExternalStorageDirectory().getPath() + "/CrashLog" );
	        if (!file.exists()) {
	            return null;
	        } else {
	            // The array is reversed in place and kept in the field, so confirmSkip's position
	            // indexes the same order that is returned here.
	            strings = file.list();
	        	return reverse(strings) ;
	        }
	    }

	@Override
    protected void confirmSkip(int position) {
        super.confirmSkip( position );
        // A null or empty array means there is no folder or no files, so nothing opens.
        if(strings==null || strings.length<1){
        	return;
        }
        String fileName = strings[position];
        Intent intent = new Intent(this, CrashLogActivity.class);
        intent.putExtra("fileName", fileName);
        startActivity(intent);
    }

	/**
	 * Swaps pairs from both ends toward the middle; with 5 names, i runs over 0 and 1, swapping 0
	 * with 4 and 1 with 3, and index 2 stays put.
	 */
	private static String[] reverse(String[] strings) {
        for(int i = 0;i<strings.length/2;i++){
            String temp = strings[i];
            strings[i]= strings[strings.length-1-i];
            strings[strings.length-1-i]=temp;
        }
        return strings;
    }

}
