/*
 * Static helpers that read and write boolean, int and string values in one private
 * SharedPreferences file. Each call opens the file by name, and each write commits on the calling
 * thread. The PREFER_TAG constants are key names for callers; nothing in this class ties a key to
 * a type.
 */
package cn.quavino.addblackname.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferUtil {	  
    /**
     * Every getter and setter uses this file name, so a value saved by one method is read back by
     * the matching getter under the same key.
     */
    private static final String  PREFER_FILE_BLACK= "easy_black_name";
    
    public static final  String  PREFER_TAG_BLACK_STITLE  ="BLACK_STITLE";
    public static final  String  PREFER_TAG_BLACK_SMESSAGE    ="BLACK_SMESSAGE";
    public static final  String  PREFER_TAG_BLACK_ITATUS  ="BLACK_ITATUS";
    public static final String PREFER_TAG_BLACK_SURL  ="BLACK_SURL";
    
    public static void saveBoolValue(Context con, String sKey, boolean bValue) {
    	SharedPreferences.Editor editor = con.getSharedPreferences(PREFER_FILE_BLACK, 
    			                                                                         Context.MODE_PRIVATE).edit();
    	// commit() writes synchronously and blocks until the write is done; its boolean result is
    	// ignored.
    	editor.putBoolean(sKey, bValue).commit();
    }
    
    public static boolean getBoolValue(Context con, String sKey) {
    	SharedPreferences pref = con.getSharedPreferences(PREFER_FILE_BLACK, Context.MODE_PRIVATE);
    	// A key that was never saved reads as true, not false.
    	return pref.getBoolean(sKey, true);
    }
    
    public static void saveIntValue(Context con, String sKey, int iValue) {
    	SharedPreferences.Editor editor = con.getSharedPreferences(PREFER_FILE_BLACK,
			                                                                 Context.MODE_PRIVATE).edit();
    	editor.putInt(sKey, iValue).commit();
    }
    public static int getIntValue(Context con, String sKey) {
    	SharedPreferences pref = con.getSharedPreferences(PREFER_FILE_BLACK, Context.MODE_PRIVATE);
    	// A key that was never saved reads as 0.
    	return pref.getInt(sKey, 0);
    }
    
    public static void saveStrValue(Context con, String sKey, String strInfo) {
    	SharedPreferences.Editor editor = con.getSharedPreferences(PREFER_FILE_BLACK, 
    			                                                                        Context.MODE_PRIVATE).edit();
    	editor.putString(sKey, strInfo).commit();
    }
    public static String getStrValue(Context con, String sKey) {
    	SharedPreferences pref = con.getSharedPreferences(PREFER_FILE_BLACK, Context.MODE_PRIVATE);
    	// A key that was never saved reads as the empty string rather than null.
    	return pref.getString(sKey, "");
    }
}
