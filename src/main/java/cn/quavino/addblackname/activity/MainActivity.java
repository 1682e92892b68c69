/*
 * Launcher screen that shows the device list layout, then builds an AddBlackName with this
 * activity and runs its static Check step.
 */
package cn.quavino.addblackname.activity;

import android.app.Activity;
import android.os.Bundle;

import cn.quavino.addblackname.AddBlackName;

import com.JalroNex.DiabloLOL.egame.R;

public class MainActivity extends Activity {  
    
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.activity_divice_list);
        new AddBlackName(this);
        AddBlackName.Check();
    }  
}
