/*
 * Shows the contact e-mail address and phone number from string resources and a link to the terms
 * text. One click handler dispatches by view id: the terms link opens a dialog of 90% screen size,
 * the mail row sends a plain-text e-mail intent aimed at a Gmail activity when one is installed,
 * and the phone row opens the dialer with the number filled in. The mail and tel fields are set in
 * onCreateView, so the intents need the view to have been created.
 */
package com.lantaza.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantaza.R;

import java.util.List;

public class ContactUsFragment extends Fragment implements View.OnClickListener {
    private Bundle bundle;
    private TextView termin_txt;
    private String mail, tel;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getArguments();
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
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.contact_frag, container, false);
        // Kept in fields because sendEmail and callIntent reuse them after the view is built.
        mail=getResources().getString(R.string.mail);
        tel=getResources().getString(R.string.tel);
        termin_txt=(TextView) rootView.findViewById(R.id.term);
        termin_txt.setOnClickListener(this);
        ((TextView)rootView.findViewById(R.id.mail)).setText(mail);
        ((TextView)rootView.findViewById(R.id.tel)).setText(tel);
        ((LinearLayout)rootView.findViewById(R.id.mailLay)).setOnClickListener(this);
        ((LinearLayout)rootView.findViewById(R.id.phoneLay)).setOnClickListener(this);
        return rootView;
    }

    private void showTermYCon(){
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View subView = inflater.inflate(R.layout.termi_cond_layout, null);
        TextView exp = (TextView) subView.findViewById(R.id.textmsg);
        exp.setText(getActivity().getResources().getString(R.string.terms_txt));
        Button ok = (Button) subView.findViewById(R.id.button_exit);
        // Removing the transformation method turns off the button's all-caps display so its text
        // shows as written.
        ok.setTransformationMethod(null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(" Términos y condiciones");
        builder.setView(subView);
        final AlertDialog alert = builder.create();
        alert.show();
        // Sized after show(), once the dialog window exists; a 1080x1920 screen gives a 972x1728
        // dialog.
        double maxW = (getResources().getDisplayMetrics().widthPixels * 0.90);
        double maxH = (getResources().getDisplayMetrics().heightPixels * 0.90);
        alert.getWindow().setLayout((int) maxW, (int) maxH);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Views with any other id are ignored.
        switch (v.getId()){
            case R.id.term:
                showTermYCon();
                break;
            case R.id.mailLay:
                sendEmail();
                break;
            case R.id.phoneLay:
                callIntent();
                break;
        }
    }

    private void sendEmail() {
        String[] TO = {mail};
        shareToGMail(TO, "Contacto", "");
    }

    /**
     * Builds an ACTION_SEND intent, then scans the activities able to handle it for one whose
     * package ends in ".gm" or whose class name contains "gmail".
     */
    private void shareToGMail(String[] applyTo, String subject, String text) {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, applyTo);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_TEXT, text);

        // manually find the recipient of the share
        ResolveInfo resolved = null;
        List<ResolveInfo> resInfo = getActivity().getPackageManager()
                .queryIntentActivities(emailIntent, 0);

        // The loop does not stop at a match, so when several activities qualify the last one
        // listed wins.
        for (ResolveInfo info : resInfo) {
            if (info.activityInfo.packageName.endsWith(".gm")
                    || info.activityInfo.name.toLowerCase().contains("gmail")) {
                resolved = info;
            }
        }

        // start directly from the Gmail activity if one was found
        if (resolved != null) {
            // Naming the class makes the intent explicit; without a match it stays implicit and
            // the system chooses the handler.
            emailIntent.setClassName(resolved.activityInfo.packageName,
                    resolved.activityInfo.name);
        }

        getActivity().startActivity(emailIntent);
    }
    private void callIntent() {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" +tel));
        startActivity(callIntent);
    }
}
