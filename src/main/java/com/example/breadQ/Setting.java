/*
 * Reads the stored ROOT, COMP and USERNAM preference values, each defaulting to null, and shows
 * them in three text views.
 */
package com.example.breadQ;

import android.os.Bundle;
import android.widget.TextView;

import com.quametec.tools.Pref;

public class Setting extends Base {
    protected String $getTitle() { return "设置"; }
    protected int $getLayout() { return R.layout.setting; } 
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String root = Pref.getString(this, "ROOT", null);
        String comp = Pref.getString(this, "COMP", null);
        String uname = Pref.getString(this, "USERNAM", null);
        TextView vRoot = (TextView)this.findViewById(R.id.root);
        TextView vComp = (TextView)this.findViewById(R.id.comp);
        TextView vUname = (TextView)this.findViewById(R.id.uname);
        vRoot.setText(root);
        vComp.setText(comp);
        vUname.setText(uname);
    }
}
