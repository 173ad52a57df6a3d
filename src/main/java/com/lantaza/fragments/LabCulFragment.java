/*
 * Fills seven text views with the body of entries 2 through 8 of the PaqDetailObj list held by
 * SingleTon. That list must already hold at least nine entries when the view is created, otherwise
 * get throws IndexOutOfBoundsException.
 */
package com.lantaza.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantaza.R;
import com.lantaza.SingleTon;
import com.lantaza.objs.PaqDetailObj;

public class LabCulFragment extends Fragment implements View.OnClickListener{
    private Bundle bundle;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = this.getArguments();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    
    public void onResume() {
        super.onResume();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lab_cul, container, false);        
       
        TextView siembraTV = (TextView)view.findViewById(R.id.siembraText);
        // Each list position maps to one view: 2 siembraText, 3 densidadText, 4 semillaText, 5
        // modalidadText, 6 fertText, 7 controlText and 8 plagaText. Entries 0 and 1 are not shown
        // here.
        PaqDetailObj paqDetailObj = SingleTon.getPaqDetailObjs().get(2);
        siembraTV.setText(paqDetailObj.body);    
        
        TextView densidadText = (TextView)view.findViewById(R.id.densidadText);
        paqDetailObj = SingleTon.getPaqDetailObjs().get(3);
        densidadText.setText(paqDetailObj.body);
        
        TextView semillaText = (TextView)view.findViewById(R.id.semillaText);
        paqDetailObj = SingleTon.getPaqDetailObjs().get(4);
        semillaText.setText(paqDetailObj.body);
        
        TextView modalidadText = (TextView)view.findViewById(R.id.modalidadText);
        paqDetailObj = SingleTon.getPaqDetailObjs().get(5);
        modalidadText.setText(paqDetailObj.body);
        
        TextView fertText = (TextView)view.findViewById(R.id.fertText);
        paqDetailObj = SingleTon.getPaqDetailObjs().get(6);
        fertText.setText(paqDetailObj.body);
        
        TextView controlText = (TextView)view.findViewById(R.id.controlText);
        paqDetailObj = SingleTon.getPaqDetailObjs().get(7);
        controlText.setText(paqDetailObj.body);
        
        TextView plagaText = (TextView)view.findViewById(R.id.plagaText);
        paqDetailObj = SingleTon.getPaqDetailObjs().get(8);
        plagaText.setText(paqDetailObj.body);
        
        return view;
    	
    }

	@Override
	public void onClick(View v) {
		// Only reads the view id and discards it, so a click on any view that uses this listener
		// has no effect.
		v.getId();
	}


}
