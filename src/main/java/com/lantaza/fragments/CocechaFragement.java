/*
 * Shows one text body from the shared detail list and a button that downloads a file into the
 * app's cache folder. The text comes from entry 9 of SingleTon.getPaqDetailObjs() and the download
 * URL from entry 11, so that list must hold at least twelve entries before this view is built. A
 * tap checks connectivity, disables the button, creates the shared DownloadHelper if needed and
 * opens a non-cancelable DownloadDialog that receives the button. Without a connection only a
 * toast appears.
 */
package com.lantaza.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaza.R;
import com.lantaza.SingleTon;
import com.lantaza.dialogs.DownloadDialog;
import com.lantaza.objs.PaquetesObj;
import com.lantaza.utils.Connectivity;
import com.lantaza.utils.DownloadHelper;

public class CocechaFragement extends Fragment implements View.OnClickListener{
    private Bundle bundle;
    private PaquetesObj obj;
    private DownloadDialog downloadDialog;
    private Button cos, lab, prep, downButton;
    private Fragment fragment;
    private LabCulFragment labCulFragment;
    private PrepTerFragment prepTerFragment;
    private FrameLayout subContent;
    /**
     * Static, so one helper is shared by all instances and outlives a single fragment; it keeps
     * the activity it was first created with.
     */
    private static DownloadHelper downloadHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getArguments();
        // Needs arguments holding a PaquetesObj under "aqTecObj"; the fragment must be created
        // with setArguments.
        obj = (PaquetesObj) bundle.getSerializable("aqTecObj");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.cos_frag, container, false);
        TextView detail =(TextView) rootView.findViewById(R.id.manaulText);
        detail.setText(SingleTon.getPaqDetailObjs().get(9).body);
        downButton = (Button) rootView.findViewById(R.id.downButton);
        downButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.downButton){
            if(Connectivity.isConnected(getActivity())){
                // Disabled before the dialog opens so repeated taps cannot start a second
                // download; the button itself is handed to the dialog.
                downButton.setEnabled(false);
                if(downloadHelper == null){
                    downloadHelper = new DownloadHelper(getActivity());
                }
                downloadDialog(SingleTon.getPaqDetailObjs().get(11).body, SingleTon.getCacheCarpet().getAbsolutePath());
            }else{
                genToast(getResources().getString(R.string.wifi_alert));
            }
        }
    }

    private void downloadDialog(String url,String carpet){
        // We show the dialog window here :
        downloadDialog = DownloadDialog.newInstance(downloadHelper,url,carpet,downButton);
        // This will make the dialog as just "non-cancelable" , no outside touch
        downloadDialog.setCancelable(false);
        // The child fragment manager nests the dialog under this fragment instead of the activity.
        downloadDialog.show(getChildFragmentManager(), "download dialog");
    }

    private void genToast(String st){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(),""+st,Toast.LENGTH_LONG).show();

            }
        });
    }

}
