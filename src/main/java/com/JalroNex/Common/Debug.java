/*
 * Error-level logging helpers under the DiabloLOL tag. The four-argument print logs only when
 * enabled and when the method name is one of six fixed names; the other overloads always log.
 */
package com.JalroNex.Common;

import android.util.Log;

public class Debug {
	static public String DEBUGTAG = "DiabloLOL"; //debug tag

	
	public static void print( String pMessage )
	{
		Log.e(Debug.DEBUGTAG, pMessage, null);
	}
	
	public static void print( boolean bPrint , String cName, String methodName, String pMessage)
	{
		if (bPrint == false)
		{
			return;
		}
		
		// Any other method name is dropped even when bPrint is true.
		if(		("sendCanonRotationACK".equals(methodName)||
				"onCanonRotationACK".equals(methodName)||
				"sendShootREQ".equals(methodName)||
				"onShootACK".equals(methodName) ||
				"sendExplodeREQ".equals(methodName )||
				"onExplodeACK".equals(methodName) )  
				
				){	
			Log.e(Debug.DEBUGTAG, "["+cName + "]:    [" + methodName + "]:    " + pMessage, null);
		}
	}
	
	public static void print( Object object, String methodName, String pMessage)
	{
		 // A string passed as object, as opensumbiturl does, logs java.lang.String as the class
		 // name.
		 final String cName = object.getClass().getName();
		 Log.e(Debug.DEBUGTAG, "["+cName + "]:    [" + methodName + "]:    " + pMessage, null);
	}

}
